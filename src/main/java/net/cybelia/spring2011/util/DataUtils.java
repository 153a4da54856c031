/*
 * Loads calendar entries from an XML resource into CategoryData records and works out each entry's
 * Gregorian date for a given year. getCategory walks the parser's events and turns each start tag
 * whose name ends in "category" into a CategoryData. When the name and description attributes
 * match a string resource, their text replaces them. Each record keeps the Resources it was built
 * with, which getIcon later uses to find its drawable. getSolar dispatches on mKey to one of four
 * rules: a fixed Gregorian date, a lunar date converted through DateUtils, a date computed by
 * CalendarUtils, or one of 24 term indices.
 */
package net.cybelia.spring2011.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import net.cybelia.spring2011.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 *         从xml文件中获取数据的工具类
 * 
 */
public class DataUtils {
	/**
	 * getIcon puts this in front of mIcon to build a fully qualified "package:type/entry" name,
	 * which is why its getIdentifier call can pass a null package.
	 */
	public static final String RES_PREFIX = "net.cybelia.spring2011:drawable/";
	public static final String RES_TYPE_DRAWABLE = "drawable";
	public static final String RES_TYPE_STRING = "string";

	/**
	 * One record per category element. The fields are public and can be changed. mKey selects the
	 * date rule in getSolar, and mType decides isFestivals.
	 */
	public static class CategoryData {
		public static final String BAILU_KEY = "bailu_key";
		public static final String CHINA_TYPE = "china";
		public static final String CHONGYANG_KEY = "chongyang_key";
		public static final String CHUNFEN_KEY = "chunfen_key";
		public static final String CHUNJIE_KEY = "chunjie_key";
		public static final String CHUNYU_KEY = "chunyu_key";
		public static final String CHUSHU_KEY = "chushu_key";
		public static final String CHUXI_KEY = "chuxi_key";
		public static final String DAHAN_KEY = "dahan_key";
		public static final String DASHU_KEY = "dashu_key";
		public static final String DAXU_KEY = "daxu_key";
		public static final String DIQIURI_KEY = "diqiuri_key";
		public static final String DONGZHI_KEY = "dongzhi_key";
		public static final String DUANWU_KEY = "duanwu_key";
		public static final String ERTONGJIE_KEY = "ertongjie_key";
		public static final String FUHUOJIE_KEY = "fuhuojie_key";
		public static final String FUNV_KEY = "funv_key";
		public static final String FUQINGJIE_KEY = "fuqingjie_key";
		public static final String GANENJIE_KEY = "ganenjie_key";
		public static final String GUANGGUNJIE_KEY = "guanggunjie_key";
		public static final String GUOCHI_KEY = "guochi_key";
		public static final String GUOQINGJIE_KEY = "guoqingjie_key";
		public static final String GUYU_KEY = "guyu_key";
		public static final String HANLU_KEY = "hanlu_key";
		public static final String HANYIJIE_KEY = "hanyijie_key";
		public static final String HUANJINGRI_KEY = "huanjingri_key";
		public static final String HUSHIJIE_KEY = "hushijie_key";
		public static final String JIANDANGJIE_KEY = "jiandangjie_key";
		public static final String JIANJUNJIE_KEY = "jianjunjie_key";
		public static final String JIAOSHIJIE_KEY = "jiaoshijie_key";
		public static final String JINGZE_KEY = "jingze_key";
		public static final String LABA_KEY = "laba_key";
		public static final String LAODONGJIE_KEY = "laodongjie_key";
		public static final String LICHUN_KEY = "lichun_key";
		public static final String LIDONG_KEY = "lidong_key";
		public static final String LIQIU_KEY = "liqiu_key";
		public static final String LIXIA_KEY = "lixia_key";
		public static final String LONGTAITOU_KEY = "longtaitou_key";
		public static final String MANGZHONG_KEY = "mangzhong_key";
		public static final String MUQINGJIE_KEY = "muqingjie_key";
		public static final String PINGANYE_KEY = "pinganye_key";
		public static final String QINGMINGJIE_KEY = "qingmingjie_key";
		public static final String QINGNIANJIE_KEY = "qingnianjie_key";
		public static final String QINGRENJIE_KEY = "qingrenjie_key";
		public static final String QIUFEN_KEY = "qiufen_key";
		public static final String QIXI_KEY = "qixi_key";
		public static final String SHANGJIANG_KEY = "shangjiang_key";
		public static final String SHENGDAN_KEY = "shengdan_key";
		public static final String SHIDIRI_KEY = "shidiri_key";
		public static final String THE_WEST_TYPE = "the_west";
		public static final String WANSHENG_KEY = "wansheng_key";
		public static final String XIAOHAN_KEY = "xiaohan_key";
		public static final String XIAOMANG_KEY = "xiaomang_key";
		public static final String XIAONIAN_KEY = "xiaonian_key";
		public static final String XIAOSHU_KEY = "xiaoshu_key";
		public static final String XIAOXU_KEY = "xiaoxu_key";
		public static final String XIAYUANJIE_KEY = "xiayuanjie_key";
		public static final String XIAZHI_KEY = "xiazhi_key";
		public static final String YUANDAN_KEY = "yuandan_key";
		public static final String YUANXIAO_KEY = "yuanxiao_key";
		public static final String YURENJIE_KEY = "yurenjie_key";
		public static final String ZHISHUJIE_KEY = "zhishujie_key";
		public static final String ZHONGQIU_KEY = "zhongqiu_key";
		public static final String ZHONGYUAN_KEY = "zhongyuan_key";

		/**
		 * 
		 * 节日类型
		 * 
		 */
		public static final String ALL_TYPE = "all";
		/**
		 * Together with CHINA_TYPE and THE_WEST_TYPE, this is one of the three type values
		 * isFestivals accepts. ALL_TYPE is not among them.
		 */
		public static final String INTERNATION_TYPE = "internation";
		public String mName = null;
		public String mColumnId = null;
		public String mDescription = null;
		public String mIcon = null;
		public String mKey = null;
		/**
		 * Kept so getIcon can resolve the icon name after construction. The copy constructor
		 * shares this same reference rather than looking it up again.
		 */
		private Resources mRes;
		public String mType = null;
		/**
		 * Stays 0 unless set. getCategory also passes 0 when the element has no validity
		 * attribute.
		 */
		public int mValidity = 0;

		/**
		 * Only the Resources is set. Every string field stays null and mValidity stays 0 until a
		 * caller assigns them.
		 */
		public CategoryData(Resources res) {
			mRes = res;
		}

		public CategoryData(Resources res, String name, String icon,
				String key, String type, String description, String columnId,
				int validity) {
			mName = name;
			mDescription = description;
			mIcon = icon;
			mKey = key;
			mType = type;
			mColumnId = columnId;
			mValidity = validity;
			mRes = res;
		}

		/**
		 * A field-by-field copy. The new record points at the same strings and the same Resources
		 * object as the source.
		 */
		public CategoryData(CategoryData data) {
			mName = data.mName;
			mDescription = data.mDescription;
			mIcon = data.mIcon;
			mKey = data.mKey;
			mType = data.mType;
			mColumnId = data.mColumnId;
			mRes = data.mRes;
			mValidity = data.mValidity;
		}

		/**
		 * The month is 1-based here, as the callers show, for example (thisYear, 12, 25).
		 */
		private DateUtils.Solar getSolar(int year, int month, int day) {
			DateUtils.Solar solar = new DateUtils.Solar();
			solar.solarYear = year;
			solar.solarMonth = month;
			solar.solarDay = day;
			return solar;
		}

		/**
		 * Fills a DateUtils.Lunar and returns whatever DateUtils.LunarToSolar gives back for it,
		 * unchanged.
		 */
		private DateUtils.Solar getSolarByLunar(int lunarYear, int lunarMonth,
				int lunarDay) {
			DateUtils.Lunar lunar = new DateUtils.Lunar();
			lunar.lunarYear = lunarYear;
			lunar.lunarMonth = lunarMonth;
			lunar.lunarDay = lunarDay;
			DateUtils.Solar solar = DateUtils.LunarToSolar(lunar);
			return solar;
		}

		private DateUtils.Solar getSolarByTermIndex(int year, int termIndex) {
			Calendar calendar = CalendarUtils.getTermCalendar(year,
					termIndex);
			// Calendar.MONTH is zero-based, so one is added below to match the 1-based solarMonth
			// used by the other helpers. For example, a calendar in March gives 2, which is stored
			// as 3. The year comes from the argument, not from the calendar.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			DateUtils.Solar solar = new DateUtils.Solar();
			solar.solarYear = year;
			solar.solarMonth = month + 1;
			solar.solarDay = day;

			return solar;
		}

		public String getColumnId() {
			return mColumnId;
		}

		public String getDescription() {
			return mDescription;
		}

		public Drawable getIcon() {
			Drawable drawable = null;
			if (mIcon != null) {
				String iconName = RES_PREFIX + mIcon;
				// getIdentifier returns 0 when nothing matches. In that case, and when mIcon is
				// null, the method returns null instead of calling getDrawable.
				int resId = mRes.getIdentifier(iconName, RES_TYPE_DRAWABLE, null);
				if (resId != 0)
					drawable = mRes.getDrawable(resId);
			}
			return drawable;
		}

		/**
		 * 
		 * 得到节日的阳历时间
		 * 
		 * @param thisYear
		 *            阳历年份
		 * @param lunarYear
		 *            该阳历年份对应的阴历年份
		 * 
		 * @return 阳历时间
		 */
		public DateUtils.Solar getSolar(int thisYear, int lunarYear) {
			// solar stays null when mKey matches no branch, including a null mKey (each constant's
			// equals returns false for null). It also stays null when the Easter or Thanksgiving
			// helper returns a short or null array.
			DateUtils.Solar solar = null;
			// The lunar branches take lunarYear, while the Gregorian and term branches take
			// thisYear. The caller must pass the lunar year that belongs to thisYear for the two
			// kinds of entry to line up.
			if (CHUNJIE_KEY.equals(mKey)) {
				solar = getSolarByLunar(lunarYear, 1, 1);
			} else if (YUANXIAO_KEY.equals(mKey)) {
				solar = getSolarByLunar(lunarYear, 1, 15);
			} else if (DUANWU_KEY.equals(mKey)) {
				solar = getSolarByLunar(lunarYear, 5, 5);
			} else if (ZHONGQIU_KEY.equals(mKey)) {
				solar = getSolarByLunar(lunarYear, 8, 15);
			} else if (CHONGYANG_KEY.equals(mKey)) {
				solar = getSolarByLunar(lunarYear, 9, 9);
			} else if (QIXI_KEY.equals(mKey)) {
				solar = getSolarByLunar(lunarYear, 7, 7);
			} else if (CHUXI_KEY.equals(mKey)) {
				// Uses the twelfth month's length from CalendarUtils.monthDays as the day, so the
				// date is that month's last day rather than a fixed number.
				solar = getSolarByLunar(lunarYear, 12,
						CalendarUtils.monthDays(lunarYear, 12));
			} else if (ZHONGYUAN_KEY.equals(mKey)) {
				solar = getSolarByLunar(lunarYear, 7, 15);
			} else if (HANYIJIE_KEY.equals(mKey)) {
				solar = getSolarByLunar(lunarYear, 10, 1);
			} else if (XIAYUANJIE_KEY.equals(mKey)) {
				solar = getSolarByLunar(lunarYear, 10, 15);
			} else if (LABA_KEY.equals(mKey)) {
				solar = getSolarByLunar(lunarYear, 12, 8);
			} else if (LONGTAITOU_KEY.equals(mKey)) {
				solar = getSolarByLunar(lunarYear, 2, 2);
			} else if (XIAONIAN_KEY.equals(mKey)) {
				// The only branch that steps back a year. It converts the 23rd of the 12th month
				// of lunarYear - 1.
				solar = getSolarByLunar(lunarYear - 1, 12, 23);
			} else if (YUANDAN_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 1, 1);
			} else if (QINGRENJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 2, 14);
			} else if (FUNV_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 3, 8);
			} else if (ZHISHUJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 3, 12);
			} else if (YURENJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 4, 1);
			} else if (LAODONGJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 5, 1);
			} else if (QINGNIANJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 5, 4);
			} else if (MUQINGJIE_KEY.equals(mKey)) {
				// Only the day is computed, by CalendarUtils.getMontherDay. The month is fixed to
				// 5 in both arguments.
				solar = getSolar(thisYear, 5,
						CalendarUtils.getMontherDay(thisYear, 5));
			} else if (ERTONGJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 6, 1);
			} else if (FUQINGJIE_KEY.equals(mKey)) {
				// As with the branch above, the month 6 is passed both to the helper and as the
				// result's month.
				solar = getSolar(thisYear, 6,
						CalendarUtils.getFatherDay(thisYear, 6));
			} else if (JIANDANGJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 7, 1);
			} else if (JIANJUNJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 8, 1);
			} else if (JIAOSHIJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 9, 10);
			} else if (GUOQINGJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 10, 1);
			} else if (WANSHENG_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 10, 31);
			} else if (GUANGGUNJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 11, 11);
			} else if (PINGANYE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 12, 24);
			} else if (SHENGDAN_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 12, 25);
			} else if (GUOCHI_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 9, 18);
			} else if (SHIDIRI_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 2, 2);
			} else if (DIQIURI_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 4, 22);
			} else if (HUSHIJIE_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 5, 12);
			} else if (HUANJINGRI_KEY.equals(mKey)) {
				solar = getSolar(thisYear, 6, 5);
			} else if (FUHUOJIE_KEY.equals(mKey)) {
				// The array is read as {month, day} and passed straight to getSolar. The guard
				// leaves solar null if the helper returns null or fewer than two values.
				int[] easterDay = CalendarUtils.getEasterDay(thisYear);
				if (easterDay != null && easterDay.length > 1) {
					solar = getSolar(thisYear, easterDay[0], easterDay[1]);
				}
			} else if (GANENJIE_KEY.equals(mKey)) {
				int[] thanksDay = CalendarUtils.getThanksGivingDay(thisYear);
				if (thanksDay != null && thanksDay.length > 1) {
					solar = getSolar(thisYear, thanksDay[0], thanksDay[1]);
				}
			} else if (XIAOHAN_KEY.equals(mKey)) {
				// From here on, the 24 keys map in order onto term indices 0 to 23. Each is
				// resolved against thisYear by getSolarByTermIndex.
				solar = getSolarByTermIndex(thisYear, 0);
			} else if (DAHAN_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 1);
			} else if (LICHUN_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 2);
			} else if (CHUNYU_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 3);
			} else if (JINGZE_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 4);
			} else if (CHUNFEN_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 5);
			} else if (QINGMINGJIE_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 6);
			} else if (GUYU_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 7);
			} else if (LIXIA_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 8);
			} else if (XIAOMANG_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 9);
			} else if (MANGZHONG_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 10);
			} else if (XIAZHI_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 11);
			} else if (XIAOSHU_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 12);
			} else if (DASHU_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 13);
			} else if (LIQIU_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 14);
			} else if (CHUSHU_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 15);
			} else if (BAILU_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 16);
			} else if (QIUFEN_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 17);
			} else if (HANLU_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 18);
			} else if (SHANGJIANG_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 19);
			} else if (LIDONG_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 20);
			} else if (XIAOXU_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 21);
			} else if (DAXU_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 22);
			} else if (DONGZHI_KEY.equals(mKey)) {
				solar = getSolarByTermIndex(thisYear, 23);
			}

			return solar;
		}

		public int getValidity() {
			return mValidity;
		}

		/**
		 * True only for the china, the_west and internation types. ALL_TYPE, null or any other
		 * value gives false.
		 */
		public boolean isFestivals() {
			if (CHINA_TYPE.equals(mType) || THE_WEST_TYPE.equals(mType)
					|| INTERNATION_TYPE.equals(mType)) {
				return true;
			}
			return false;
		}

		public void setValidity(int validity) {
			mValidity = validity;
		}

		@Override
		public String toString() {
			// mRes is printed through its own toString, so the output depends on the Resources
			// implementation.
			return "CategoryData [mName=" + mName + ", mDescription="
					+ mDescription + ", mIcon=" + mIcon + ", mKey=" + mKey
					+ ", mType=" + mType + ", mColumnId=" + mColumnId
					+ ", mValidity=" + mValidity + ", mRes=" + mRes + "]";
		}

	}

	/**
	 * 
	 * 得到所有节日。
	 * 
	 * @param context
	 *            Context
	 * @return ArrayList<DataUtils.CategoryData>
	 */

	public static ArrayList<CategoryData> getAllFestivals(Context context) {
		// Returns every category element of R.xml.festivals, in the order they appear in the
		// document.
		return DataUtils.getCategory(context, R.xml.festivals);
	}

	public static ArrayList<CategoryData> getCategory(Context context,
			int xmlResource) {
		// The list is created as the first step inside try, so a parse error still returns a
		// non-null list holding the entries read before the failure.
		ArrayList<CategoryData> array = null;

		Resources res = context.getResources();
		XmlResourceParser parser = res.getXml(xmlResource);
		try {
			array = new ArrayList<CategoryData>();
			// The first event is START_DOCUMENT. The loop inspects the current event and only
			// advances with next() at the end of each pass.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

				if (parser.getEventType() == XmlPullParser.START_TAG) {
					// endsWith matches any tag name that ends in "category", not only that exact
					// name.
					if (parser.getName().endsWith("category")) {
						String name = parser.getAttributeValue(null, "name");
						// If the attribute names a string resource in the app's package, its text
						// replaces the attribute. Otherwise the raw attribute value is kept as the
						// display name.
						int nameResId = res.getIdentifier(name,
								RES_TYPE_STRING, context.getPackageName());
						if (nameResId != 0) {
							name = res.getString(nameResId);
						}

						String description = parser.getAttributeValue(null,
								"description");
						int resId = res.getIdentifier(description,
								RES_TYPE_STRING, context.getPackageName());
						if (resId != 0) {
							description = res.getString(resId);
						}
						String icon = parser.getAttributeValue(null, "icon");
						String key = parser.getAttributeValue(null, "key");
						String type = parser.getAttributeValue(null, "type");
						String columnId = parser.getAttributeValue(null,
								"column_id");
						// Falls back to 0 when the element has no validity attribute.
						int validity = parser.getAttributeIntValue(null,
								"validity", 0);
						CategoryData data = new CategoryData(res, name, icon,
								key, type, description, columnId, validity);
						array.add(data);
					}
				}
				parser.next();
			}

		} catch (XmlPullParserException e) {
			// Errors are printed and swallowed, so callers cannot tell a failed parse from a
			// shorter file.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path through the try, releasing the parser whether parsing ended
			// normally or by exception.
			parser.close();
		}

		return array;
	}
}
