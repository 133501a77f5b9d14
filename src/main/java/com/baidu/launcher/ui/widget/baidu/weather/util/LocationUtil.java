package com.baidu.launcher.ui.widget.baidu.weather.util;

import java.util.Locale;

/**
 * City names by locale: English names outside Chinese locales; Latin input in a Chinese locale
 * is taken as pinyin.
 */
public class LocationUtil {

    public static boolean isEnglishLocale() {
        return !"zh".equals(Locale.getDefault().getLanguage());
    }

    /** The LocationInfo column that holds the names shown. */
    public static String getNameColumn() {
        return isEnglishLocale() ? "locationNameEn" : "locationName";
    }

    public static boolean isPinYin(String s) {
        return s.matches("[A-Za-z]+");
    }
}
