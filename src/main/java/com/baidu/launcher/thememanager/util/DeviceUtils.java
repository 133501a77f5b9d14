package com.baidu.launcher.thememanager.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Device checks and theme look-ups for the theme screens and the home view.
 */
public class DeviceUtils {
    /** The external theme manager app and the screen of it the launcher opens. */
    private static final String THEME_MANAGER_PACKAGE = "com.baidu.thememanager.ui";
    private static final String THEME_MANAGER_ACTIVITY =
            "com.baidu.thememanager.ui.BaiduThemeActivity";

    /** A drawable of the current theme; the launcher's own theme is its resources. */
    public static Drawable getThemeDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    /** Whether the external theme manager app is installed. */
    public static boolean isThemeManagerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(THEME_MANAGER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the installed theme manager has the theme screen the launcher starts. */
    public static boolean isThemeManagerCompatible(Context context) {
        Intent intent = new Intent();
        intent.setClassName(THEME_MANAGER_PACKAGE, THEME_MANAGER_ACTIVITY);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
