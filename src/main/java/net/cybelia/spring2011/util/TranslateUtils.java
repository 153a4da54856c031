/*
 * Converts text from simplified to traditional Chinese when the device locale is Traditional
 * Chinese for Taiwan or Hong Kong, and otherwise returns it unchanged. The locale check joins
 * language and country into one key and matches it against SUPPORT_LANGUAGE, and JChineseConvertor
 * does the conversion.
 */
package net.cybelia.spring2011.util;

import android.content.Context;
import android.content.res.Configuration;

import java.io.IOException;
import java.util.Locale;

import taobe.tec.jcc.JChineseConvertor;

public class TranslateUtils {

    private static final String ZH_CN = "zh_CN";
    private static final String ZH_HK = "zh_HK";
    private static final String ZH_TW = "zh_TW";

    /**
     * These are exact language_country keys: a locale with another country, or with none, matches
     * no entry, since "zh" with an empty country gives "zh_".
     */
    private static final String[] SUPPORT_LANGUAGE = new String[] {
        ZH_CN, ZH_TW, ZH_HK
    };

    public static String translate(Context context, String str) {
        String languageAndCountry = getSupportLanguageAndCountry(context);
        // zh_CN is recognised by the lookup but falls through, so str is returned as is.
        if (languageAndCountry != null && (languageAndCountry.equals(ZH_TW) || languageAndCountry.equals(ZH_HK))) {
            return translateStringToTraditional(str);
        }
        return str;
    }

    /**
     * 翻译字符串到繁体
     * 
     * @param str 要转换的字符串
     */
    private static String translateStringToTraditional(String str) {
        if (str == null) return null;
        try {
            // If the converter throws IOException, the original string is returned.
            return JChineseConvertor.getInstance().s2t(str);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return str;
    }

    private static String getSupportLanguageAndCountry(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;
        // For example a Taiwan locale gives "zh_TW".
        String cur = locale.getLanguage() + "_" + locale.getCountry();
        for (String language : SUPPORT_LANGUAGE) {
            // 是否支持当前语言
            if (language.equals(cur)) return cur;
        }
        return null;
    }

    private static boolean isSupportLanguageAndCountry(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;
        String cur = locale.getLanguage() + "_" + locale.getCountry();
        for (String language : SUPPORT_LANGUAGE) {
            // 是否支持当前语言
            if (language.equals(cur)) return true;
        }
        return false;
    }

}
