/*
 * Turns category entries in an XML resource into Category objects and works out the calendar date
 * of each category's festival. getFestivals hands R.xml.festivals to getCategory, which walks the
 * parser event by event. For each entry it replaces the name and description with string resources
 * of the same name when those exist. It drops entries whose column id is listed under the
 * "filter_category" config parameter. Each Category keeps a Context for resolving its icon, and
 * getSolar turns its column id plus a solar year and a lunar year into a Solar date through
 * FestivalUtils.
 */
package net.cybelia.spring2011.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.util.FestivalUtils.Solar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CategoryUtils {

    public static List<Category> getFestivals(Context context) {
        return getCategory(context, R.xml.festivals);
    }

    /**
     * Returns the categories in document order. The list is created before parsing starts, so a
     * parse or read error is only printed and the entries collected up to that point are returned.
     * The parser is closed in every case.
     */
    public static List<Category> getCategory(Context context, int resId) {
        Resources resources = context.getResources();
        XmlResourceParser xmlPullParser = resources.getXml(resId);
        List<Category> list = null;
        try {
            list = new ArrayList<Category>();
            // A null result means no filtering at all; otherwise entries are matched by the string
            // form of their column id.
            List<String> filterCategoryList = NormalUtils.getConfigParams("filter_category");
            // Every pass must end with exactly one call to next(), or the loop would look at the
            // same event again.
            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    // Matches any tag name that ends in "category", not only a tag named exactly
                    // that.
                    if (xmlPullParser.getName().endsWith("category")) {
                        String categoryName = xmlPullParser.getAttributeValue(null, "name");
                        // getIdentifier returns 0 when no string resource has that name, and then
                        // the attribute text itself is kept as the name.
                        int res = resources.getIdentifier(categoryName, "string", context.getPackageName());
                        if (res != 0) {
                            categoryName = resources.getString(res);
                        }
                        // The description goes through the same lookup and falls back to the raw
                        // attribute text.
                        String description = xmlPullParser.getAttributeValue(null, "description");
                        res = resources.getIdentifier(description, "string", context.getPackageName());
                        if (res != 0) {
                            description = resources.getString(res);
                        }
                        String categoryIcon = xmlPullParser.getAttributeValue(null, "icon");
                        String categoryKey = xmlPullParser.getAttributeValue(null, "key");
                        String categoryType = xmlPullParser.getAttributeValue(null, "type");
                        // A missing column_id or validity reads as 0, the same value as
                        // COLUMN_ID_ALL.
                        int categoryColumnId = xmlPullParser.getAttributeIntValue(null, "column_id", 0);
                        int validity = xmlPullParser.getAttributeIntValue(null, "validity", 0);
                        if (null != filterCategoryList) {
                            // For example, a filter list holding "62" drops the entry whose
                            // column_id is 62.
                            if (filterCategoryList.contains(String.valueOf(categoryColumnId))) {
                                // Advances here because continue skips the next() at the bottom of
                                // the loop; without it the same START_TAG would be examined
                                // forever.
                                xmlPullParser.next();
                                continue;
                            }
                        }
                        // Every Category keeps the Context passed in, for later icon lookups.
                        list.add(new Category(context, categoryName, categoryIcon, categoryKey, categoryType, description, categoryColumnId, validity));
                    }
                }
                xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xmlPullParser.close();
        }
        return list;
    }

    /**
     * Holds one parsed entry: columnId selects the date rule in getSolar, and type decides
     * isFestivals and isWeb.
     */
    public static class Category {
        public static final String TYPE_CHINESE = "chinese";
        public static final String TYPE_WESTERN = "western";
        public static final String TYPE_INTERNATIONAL = "international";
        public static final String TYPE_WEB = "web";

        /**
         * Many ids below share the value 2999, so a column id of 2999 equals every one of them;
         * these constants cannot tell such entries apart, and getSolar settles 2999 by the first
         * branch that tests one of them.
         */
        public static final int COLUMN_ID_BAILU = 2999;// 白露
        public static final int COLUMN_ID_BIRTHDAY = 67;// Birthday
        public static final int COLUMN_ID_CAISHENRI = 61;// 破五节(财神日)
        public static final int COLUMN_ID_CHONGYANGJIE = 97;// 重阳节
        public static final int COLUMN_ID_CHUNFEN = 2999;// 春分
        public static final int COLUMN_ID_CHUNJIE = 62;// 春节
        public static final int COLUMN_ID_CHUSHU = 2999;// 处暑
        public static final int COLUMN_ID_CHUXI = 63;// 除夕
        public static final int COLUMN_ID_DAHAN = 2999;// 大寒
        public static final int COLUMN_ID_DAXUE = 2999;// 大雪
        public static final int COLUMN_ID_DASHU = 2999;// 大暑
        public static final int COLUMN_ID_DIQIURI = 2999;// 地球日
        public static final int COLUMN_ID_DUANWUJIE = 92;// 端午节
        public static final int COLUMN_ID_DONGZHI = 116;// 冬至
        public static final int COLUMN_ID_ERTONGJIE = 90;// 6月1日儿童节
        public static final int COLUMN_ID_FAVORITES = 2001;// 我的收藏
        public static final int COLUMN_ID_FUHUOJIE = 2999;//复活节
        public static final int COLUMN_ID_FUNVJIE = 57;// 3月8日妇女节
        public static final int COLUMN_ID_FUQINJIE = 91;// 父亲节
        public static final int COLUMN_ID_GANENJIE = 119;// 感恩节
        public static final int COLUMN_ID_GUANGGUNJIE = 165;//11月11日光棍节
        public static final int COLUMN_ID_GUOCHIRI = 2999;// 国耻日
        public static final int COLUMN_ID_GUOQINGJIE = 96;// 国庆节
        public static final int COLUMN_ID_GUYU = 2999;// 谷雨
        public static final int COLUMN_ID_HANLU = 2999;// 寒露
        public static final int COLUMN_ID_HANYIJIE = 2999;// 寒衣节
        public static final int COLUMN_ID_HUANJINGRI = 2999;// 环境日
        public static final int COLUMN_ID_HUSHIJIE = 255;// 护士节
        public static final int COLUMN_ID_JIANDANGJIE = 146;// 建党节 7-1
        public static final int COLUMN_ID_JIANJUNJIE = 147;// 建军节 8-1
        public static final int COLUMN_ID_JIAOSHIJIE = 94;// 教师节
        public static final int COLUMN_ID_JINGZHE = 2999;// 惊蛰
        public static final int COLUMN_ID_LABAJIE = 252;// 腊八节
        public static final int COLUMN_ID_LAODONGJIE = 87;// 劳动节
        public static final int COLUMN_ID_LICHUN = 50;// 立春
        public static final int COLUMN_ID_LIDONG = 113;// 立冬
        public static final int COLUMN_ID_LIQIU = 2999;// 立秋
        public static final int COLUMN_ID_LIXIA = 2999;// 立夏
        public static final int COLUMN_ID_LOVE = 237;// 我爱你
        public static final int COLUMN_ID_LOVE520 = 130;// 520情人节
        public static final int COLUMN_ID_LONGTAITOU = 58;// 二月二龙抬头
        public static final int COLUMN_ID_MANGZHONG = 2999;// 芒种
        public static final int COLUMN_ID_MORNING = 150;// Morning
        public static final int COLUMN_ID_MUQINJIE = 89;// 母亲节
        public static final int COLUMN_ID_NIGHT = 212;// Night
        public static final int COLUMN_ID_NVSHENGJIE = 220;// 女神节 Best Wishes
        public static final int COLUMN_ID_PINGANYE = 185;// 平安夜
        public static final int COLUMN_ID_QINGMINGJIE = 54;// 清明节
        public static final int COLUMN_ID_QINGNIANJIE = 88;// 5月4日青年节
        public static final int COLUMN_ID_QINGRENJIE = 60;// 情人节
        public static final int COLUMN_ID_QIUFEN = 2999;// 秋分
        public static final int COLUMN_ID_QIXIJIE = 93;// 七夕情人节
        public static final int COLUMN_ID_RECOMMEND = 2000;// 推荐
        public static final int COLUMN_ID_SHENGDANJIE = 120;// 圣诞节
        public static final int COLUMN_ID_SHIDIRI = 2999;// 湿地日
        public static final int COLUMN_ID_SHUANGJIANG = 2999;// 霜降
        public static final int COLUMN_ID_WANGSHENGJIE = 98;// 万圣节
        public static final int COLUMN_ID_WEEKEND = 69;// Weekend
        public static final int COLUMN_ID_XIAOHAN = 2999;// 小寒
        public static final int COLUMN_ID_XIAOMAN = 2999;// 小满
        public static final int COLUMN_ID_XIAONIAN = 64;// 小年
        public static final int COLUMN_ID_XIAOSHU = 2999;// 小暑
        public static final int COLUMN_ID_XIAOXUE = 2999;// 小雪
        public static final int COLUMN_ID_XIAYUANJIE = 2999;// 下元节
        public static final int COLUMN_ID_XIAZHI = 2999;// 夏至
        public static final int COLUMN_ID_YUANDAN = 121;// 元旦
        public static final int COLUMN_ID_YUANXIAOJIE = 59;// 元宵节
        public static final int COLUMN_ID_YURENJIE = 131;// 愚人节
        public static final int COLUMN_ID_YUSHUI = 2999;// 雨水
        public static final int COLUMN_ID_ZHISHUJIE = 56;// 3月12日植树节
        public static final int COLUMN_ID_ZHONGQIUJIE = 95;// 中秋节
        public static final int COLUMN_ID_ZHONGYUANJIE = 152;// 中元节

        public static final int COLUMN_ID_JOKES = 272;// 笑话
        public static final int COLUMN_ID_JOKES_CONTENT = 2002;// 图说笑话
        public static final int COLUMN_ID_JOKES_IMAGE = 2003;// 搞笑图
        public static final int COLUMN_ID_INTERESTING_IMAGE = 1007;// 有趣图

        /**
         * Equals the default a category gets when its XML entry has no column_id.
         */
        public static final int COLUMN_ID_ALL = 0;

        /**
         * Kept so that getIcon can look up a drawable by name.
         */
        private Context context;
        private String name = null;
        private String description = null;
        private String icon = null;
        private String key = null;
        private String type = null;
        private int columnId = 0;
        private int validity = 0;

        /**
         * The arguments put description after type, which differs from the field order, so callers
         * must pass description sixth.
         */
        public Category(Context context, String name, String icon, String key, String type, String description, int columnId, int validity) {
            super();
            this.context = context;
            this.name = name;
            this.description = description;
            this.icon = icon;
            this.key = key;
            this.type = type;
            this.columnId = columnId;
            this.validity = validity;
        }

        @Override
        public String toString() {
            return "Category{" +
                    "context=" + context +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", icon='" + icon + '\'' +
                    ", key='" + key + '\'' +
                    ", type='" + type + '\'' +
                    ", columnId=" + columnId +
                    ", validity=" + validity +
                    '}';
        }

        /**
         * Returns the date of the current holiday based on the holiday date and system date.
         * All ids sharing the value 2999 resolve to the first matching branch.
         */
        public Solar getSolar(int systemYear, int systemLunarYear) {
            // Stays null when no branch matches the column id.
            Solar solar = null;
            // Lunar festivals convert a lunar month and day in systemLunarYear through
            // FestivalUtils.lunarToSolar; fixed Gregorian dates are built from systemYear
            // directly.
            if (Category.COLUMN_ID_CHUNJIE == columnId) {//春节(Chinese New Year's Day).正月初一
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 1, 1);
            } else if (Category.COLUMN_ID_CAISHENRI == columnId) {//破五节.正月初五
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 1, 5);
            } else if (Category.COLUMN_ID_YUANXIAOJIE == columnId) {//元宵节 (Lantern Festival).正月十五
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 1, 15);
            } else if (Category.COLUMN_ID_DUANWUJIE == columnId) {//端午节(Dragon Boat Festival).五月初五
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 5, 5);
            } else if (Category.COLUMN_ID_ZHONGQIUJIE == columnId) {//中秋节(Mid-autumn Festival).八月十五
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 8, 15);
            } else if (Category.COLUMN_ID_CHONGYANGJIE == columnId) {//重阳节(Double ninth Festival).九月初九
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 9, 9);
            } else if (Category.COLUMN_ID_QIXIJIE == columnId) {//七夕节(Double Seventh Festival).七月初七
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 7, 7);
            } else if (Category.COLUMN_ID_CHUXI == columnId) {//除夕(New Year's Eve).腊月的最后一天
                // New Year's Eve is the last day of month 12 of the previous lunar year, so the
                // year is lowered before both monthDays and lunarToSolar use it. With
                // systemLunarYear 2021 the result is month 12, day monthDays(2020, 12), of lunar
                // 2020.
                systemLunarYear -= 1;
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 12, FestivalUtils.monthDays(systemLunarYear, 12));
            } else if (Category.COLUMN_ID_ZHONGYUANJIE == columnId) {//中元节(Ghost Festival).七月十五
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 7, 15);
            } else if (Category.COLUMN_ID_HANYIJIE == columnId) {//寒衣节.十月初一
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 10, 1);
            } else if (Category.COLUMN_ID_XIAYUANJIE == columnId) {//下元节.十月十五
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 10, 15);
            } else if (Category.COLUMN_ID_LABAJIE == columnId) {//腊八节(Laba Festival).腊月初八
                // Month 12 belongs to the previous lunar year here too: with systemLunarYear 2021
                // this is month 12, day 8 of lunar 2020.
                solar = FestivalUtils.lunarToSolar(systemLunarYear - 1, 12, 8);
            } else if (Category.COLUMN_ID_LONGTAITOU == columnId) {//龙抬头(The Dragon Lifting Its Head).二月初二
                solar = FestivalUtils.lunarToSolar(systemLunarYear, 2, 2);
            } else if (Category.COLUMN_ID_XIAONIAN == columnId) {//小年(Little Year's Eve).腊月二十三
                // Uses the same one-year shift as the branch above, for day 23 of month 12.
                solar = FestivalUtils.lunarToSolar(systemLunarYear - 1, 12, 23);
            } else if (Category.COLUMN_ID_YUANDAN == columnId) {//元旦(New Year Day)
                solar = Solar.newInstance(systemYear, 1, 1);
            } else if (Category.COLUMN_ID_QINGRENJIE == columnId) {//情人节
                solar = Solar.newInstance(systemYear, 2, 14);
            } else if (Category.COLUMN_ID_NVSHENGJIE == columnId) {//女神节 Best Wishes 3月7日
                solar = Solar.newInstance(systemYear, 3, 7);
            } else if (Category.COLUMN_ID_FUNVJIE == columnId) {//妇女节(Women's Day)
                solar = Solar.newInstance(systemYear, 3, 8);
            } else if (Category.COLUMN_ID_ZHISHUJIE == columnId) {//植树节(Tree-planting Day)
                solar = Solar.newInstance(systemYear, 3, 12);
            } else if (Category.COLUMN_ID_YURENJIE == columnId) {//愚人节(April Fools' Day)
                solar = Solar.newInstance(systemYear, 4, 1);
            } else if (Category.COLUMN_ID_LAODONGJIE == columnId) {//劳动节
                solar = Solar.newInstance(systemYear, 5, 1);
            } else if (Category.COLUMN_ID_QINGNIANJIE == columnId) {//五四青年节(May 4th Youth Day)
                solar = Solar.newInstance(systemYear, 5, 4);
            } else if (Category.COLUMN_ID_MUQINJIE == columnId) {//母亲节(Mother's Day)
                // Mother's Day and Father's Day pass systemYear and their month, 5 or 6, to
                // FestivalUtils, which works out the day.
                solar = FestivalUtils.getMotherDay(systemYear, 5);
            } else if (Category.COLUMN_ID_LOVE520 == columnId) {//520
                solar = Solar.newInstance(systemYear, 5, 20);
            } else if (Category.COLUMN_ID_ERTONGJIE == columnId) {//儿童节(Children's Day)
                solar = Solar.newInstance(systemYear, 6, 1);
            } else if (Category.COLUMN_ID_FUQINJIE == columnId) {//父亲节(Father's Day)
                solar = FestivalUtils.getFatherDay(systemYear, 6);
            } else if (Category.COLUMN_ID_JIANDANGJIE == columnId) {//建党节(July 1st Day)
                solar = Solar.newInstance(systemYear, 7, 1);
            } else if (Category.COLUMN_ID_JIANJUNJIE == columnId) {//建军节
                solar = Solar.newInstance(systemYear, 8, 1);
            } else if (Category.COLUMN_ID_JIAOSHIJIE == columnId) {//教师节(Teachers' Day)
                solar = Solar.newInstance(systemYear, 9, 10);
            } else if (Category.COLUMN_ID_GUOQINGJIE == columnId) {//国庆节(National Day)
                solar = Solar.newInstance(systemYear, 10, 1);
            } else if (Category.COLUMN_ID_WANGSHENGJIE == columnId) {//万圣节(Halloween)
                solar = Solar.newInstance(systemYear, 10, 31);
            } else if (Category.COLUMN_ID_GUANGGUNJIE == columnId) {//11月11日光棍节(singles' day)
                solar = Solar.newInstance(systemYear, 11, 11);
            } else if (Category.COLUMN_ID_PINGANYE == columnId) {//平安夜(Christmas Eve)
                solar = Solar.newInstance(systemYear, 12, 24);
            } else if (Category.COLUMN_ID_SHENGDANJIE == columnId) {//圣诞节(Christmas Day)
                solar = Solar.newInstance(systemYear, 12, 25);
            } else if (Category.COLUMN_ID_GUOCHIRI == columnId) {//国耻日 9月18日
                solar = Solar.newInstance(systemYear, 9, 18);
            } else if (Category.COLUMN_ID_HUSHIJIE == columnId) {//5月12日护士节(Nurses' Day)
                solar = Solar.newInstance(systemYear, 5, 12);
            } else if (Category.COLUMN_ID_SHIDIRI == columnId) {//湿地日 2月2日
                solar = Solar.newInstance(systemYear, 2, 2);
            } else if (Category.COLUMN_ID_DIQIURI == columnId) {//地球日 4月22日
                solar = Solar.newInstance(systemYear, 4, 22);
            } else if (Category.COLUMN_ID_HUANJINGRI == columnId) {//环境日 6月5日
                solar = Solar.newInstance(systemYear, 6, 5);
            } else if (Category.COLUMN_ID_FUHUOJIE == columnId) {//复活节
                solar = FestivalUtils.getEasterDay(systemYear);
            } else if (Category.COLUMN_ID_GANENJIE == columnId) {//感恩节
                // Thanksgiving varies by year, so FestivalUtils computes it instead of using a
                // fixed date.
                solar = FestivalUtils.getThanksGivingDay(systemYear);
            } else if (Category.COLUMN_ID_LICHUN == columnId) {//立春
                // Solar terms are looked up by index. In this chain 0 is the XIAOHAN term, 1 DAHAN
                // and 2 LICHUN, continuing in calendar order up to 22 for DAXUE.
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 2);
            } else if (Category.COLUMN_ID_YUSHUI == columnId) {//雨水
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 3);
            } else if (Category.COLUMN_ID_JINGZHE == columnId) {//惊蛰
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 4);
            } else if (Category.COLUMN_ID_CHUNFEN == columnId) {//春分
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 5);
            } else if (Category.COLUMN_ID_QINGMINGJIE == columnId) {//清明节(Tomb-Sweeping Day)
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 6);
            } else if (Category.COLUMN_ID_GUYU == columnId) {//谷雨
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 7);
            } else if (Category.COLUMN_ID_LIXIA == columnId) {//立夏
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 8);
            } else if (Category.COLUMN_ID_XIAOMAN == columnId) {//小满
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 9);
            } else if (Category.COLUMN_ID_MANGZHONG == columnId) {//芒种
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 10);
            } else if (Category.COLUMN_ID_XIAZHI == columnId) {//夏至
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 11);
            } else if (Category.COLUMN_ID_XIAOSHU == columnId) {//小暑
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 12);
            } else if (Category.COLUMN_ID_DASHU == columnId) {//大暑
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 13);
            } else if (Category.COLUMN_ID_LIQIU == columnId) {//立秋
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 14);
            } else if (Category.COLUMN_ID_CHUSHU == columnId) {//处暑
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 15);
            } else if (Category.COLUMN_ID_BAILU == columnId) {//白露
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 16);
            } else if (Category.COLUMN_ID_QIUFEN == columnId) {//秋分
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 17);
            } else if (Category.COLUMN_ID_HANLU == columnId) {//寒露
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 18);
            } else if (Category.COLUMN_ID_SHUANGJIANG == columnId) {//霜降
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 19);
            } else if (Category.COLUMN_ID_LIDONG == columnId) {//立冬
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 20);
            } else if (Category.COLUMN_ID_XIAOXUE == columnId) {//小雪
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 21);
            } else if (Category.COLUMN_ID_DAXUE == columnId) {//大雪
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 22);
            } else if (Category.COLUMN_ID_DONGZHI == columnId) {//冬至
                // DONGZHI, which would come after DAXUE's index 22, is taken from
                // getWinterSolstice instead of the index lookup.
                solar = FestivalUtils.getWinterSolstice(systemYear);
            } else if (Category.COLUMN_ID_XIAOHAN == columnId) {//小寒
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 0);
            } else if (Category.COLUMN_ID_DAHAN == columnId) {//大寒
                solar = FestivalUtils.getTwentyFourSolarTermsSolar(systemYear, 1);
            }
            // Null for ids that no branch tests, such as RECOMMEND, FAVORITES, BIRTHDAY, MORNING,
            // NIGHT, WEEKEND, LOVE, the joke and image ids and COLUMN_ID_ALL, so callers must
            // handle null.
            return solar;
        }

        public boolean isFestivals() {
            // True only for the chinese, western and international types; web, any other type and
            // a null type give false, since equals is called on the constant.
            return TYPE_CHINESE.equals(this.type) || TYPE_WESTERN.equals(this.type) || TYPE_INTERNATIONAL.equals(this.type);
        }

        public boolean isWeb() {
            // Only the exact type "web" counts, so isWeb and isFestivals are never both true.
            return TYPE_WEB.equals(this.type);
        }

        public int getIcon() {
            // Resolves the icon attribute as a drawable name in this package, giving 0 when the
            // attribute was absent or no drawable has that name.
            return icon != null ? context.getResources().getIdentifier(icon, "drawable", context.getPackageName()) : 0;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getColumnId() {
            return columnId;
        }

        public int getValidity() {
            return validity;
        }

        public String getKey() {
            return key;
        }
    }
}
