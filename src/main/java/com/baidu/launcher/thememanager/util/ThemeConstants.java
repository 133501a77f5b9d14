/*
 * Holds the content URIs built from one authority and three parallel component arrays. Index i of
 * COMPONENT_NAMES, COMPONENT_KEYS and COMPONENT_PATHS describes the same component, so an entry
 * must be added, removed or reordered in all three together.
 */
package com.baidu.launcher.thememanager.util;

import android.net.Uri;

/**
 * Names shared by the theme screens: the theme table, the download change URI and the theme
 * components (name, key, and folder inside a theme package or its preview URLs).
 */
public class ThemeConstants {
    /**
     * Both URIs derive from this authority, so changing it moves the theme table and the download
     * notifications together.
     */
    public static final String AUTHORITY = "com.baidu.launcher.theme";
    /** The local themes: _id, key, title, path, type. */
    public static final Uri THEME_URI = Uri.parse("content://" + AUTHORITY + "/themes");
    /** Notified whenever a download's state or progress changes. */
    public static final Uri DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + "/downloads");
    /** Set when the detail screen was opened for a theme file. */
    public static final String EXTRA_FROM_FILE = "com.baidu.thememanager.extra.fromfile";

    /**
     * Eleven entries. For example, index 1 is "Wallpaper", key "wallpaper", path "/wallpaper/".
     */
    public static final String[] COMPONENT_NAMES = {"Icons", "Wallpaper", "Lock screen", "Dock",
        "Folder", "App list", "Widgets", "Font", "Sounds", "Thumbnail", "Cover"};
    public static final String[] COMPONENT_KEYS = {"icons", "wallpaper", "lockscreen", "dock",
        "folder", "applist", "widgets", "font", "sounds", "thumbnail", "cover"};
    public static final String[] COMPONENT_PATHS = {"/icons/", "/wallpaper/", "/lockscreen/", "/dock/",
        "/folder/", "/applist/", "/widgets/", "/font/", "/sounds/", "/thumbnail/", "/cover/"};
}
