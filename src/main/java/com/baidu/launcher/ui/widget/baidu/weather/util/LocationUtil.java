/*
 * Locale helpers, plus a map from English weather words to local ones that is filled on first use.
 * The locale test is one check for the zh language, shared by useLocalNames, getNameColumn and
 * isEnglishLocale. translate fills the map from resources if it is empty, then looks words up.
 */
package com.baidu.launcher.ui.widget.baidu.weather.util;

import android.content.Context;

import com.baidu.launcher.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * City names by locale: English names outside Chinese locales; Latin input in a Chinese locale
 * is taken as pinyin.
 */
public class LocationUtil {
    /** English weather words to local ones, from the array weather_local_names ("English|local"). */
    private static final HashMap<String, String> LOCAL_NAMES = new HashMap<String, String>();

    public static void init(Context context) {
        // Each entry must contain a '|' with text after it, or f[1] throws. If an English word
        // repeats, its last local name wins.
        for (String pair : context.getResources().getStringArray(R.array.weather_local_names)) {
            String[] f = pair.split("\\|");
            LOCAL_NAMES.put(f[0], f[1]);
        }
    }

    /** Local (Chinese) names are shown outside English locales. */
    public static boolean useLocalNames() {
        return !isEnglishLocale();
    }

    /** The local name of an English weather word; other text is returned as it is. */
    public static String translate(String name, Context context) {
        // Filling on first use means callers need not call init themselves. Lookups are exact and
        // case-sensitive.
        if (LOCAL_NAMES.isEmpty()) {
            init(context);
        }
        String local = LOCAL_NAMES.get(name);
        return local == null ? name : local;
    }

    public static boolean isEnglishLocale() {
        // Every language other than zh counts as English, so a French locale, for example, also
        // gets English names.
        return !"zh".equals(Locale.getDefault().getLanguage());
    }

    /** The LocationInfo column that holds the names shown. */
    public static String getNameColumn() {
        return isEnglishLocale() ? "locationNameEn" : "locationName";
    }

    public static boolean isPinYin(String s) {
        // The string must be one or more ASCII letters and nothing else: "beijing" matches, while
        // a name with a space, a digit or no characters at all does not.
        return s.matches("[A-Za-z]+");
    }
}
