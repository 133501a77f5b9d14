/*
 * Static helpers shared by the theme and wallpaper screens: reading a picture out of the applied
 * theme file, checking the external theme manager app, decoding store text, and setting download
 * buttons from a state. Nothing is kept between calls; each reads preferences, the package manager
 * or the theme store as needed.
 */
package com.baidu.launcher.thememanager.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.model.WallpaperOnlineItem;
import com.baidu.launcher.util.NetworkUtils;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Device checks and theme look-ups for the theme screens and the home view.
 */
public class DeviceUtils {
    /** The external theme manager app and the screen of it the launcher opens. */
    private static final String THEME_MANAGER_PACKAGE = "com.baidu.thememanager.ui";
    private static final String THEME_MANAGER_ACTIVITY =
            "com.baidu.thememanager.ui.BaiduThemeActivity";

    /**
     * A drawable of the current theme: the applied theme file's picture named as the resource
     * (dock_bg: "dock/dock_bg.png"), else the launcher's own resource.
     */
    public static Drawable getThemeDrawable(Context context, int resId) {
        // The applied theme's file path is read from default preferences on each call; when it
        // can't be opened as a zip, the ZipFile constructor throws and the catch falls back.
        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("current_theme_path", "");
        // Matching is by suffix, so the entry needs a folder before it: "dock_bg.png" at the zip's
        // root would not match "/dock_bg.png".
        String name = "/" + context.getResources().getResourceEntryName(resId) + ".png";
        try {
            ZipFile zip = new ZipFile(path);
            try {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                    ZipEntry entry = e.nextElement();
                    if (entry.getName().endsWith(name)) {
                        // The first matching entry in zip order wins; the bitmap is decoded from
                        // the stream here, before finally closes the zip.
                        return new BitmapDrawable(context.getResources(), zip.getInputStream(entry));
                    }
                }
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            // no theme file applied: the launcher's own look
        }
        return context.getResources().getDrawable(resId);
    }

    /** Whether the external theme manager app is installed. */
    public static boolean isThemeManagerInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when no package has this name.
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
        // resolveActivity returns null when no installed activity matches the explicit component,
        // e.g. the package is present but has no activity of that class name.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** Store texts come URL-encoded in UTF-8. */
    public static String decodeText(String text) {
        try {
            // Plus signs become spaces and %XX escapes are read as UTF-8 bytes; on a malformed
            // escape the text is returned unchanged.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty, e.g. "  ".
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** The folder a whole theme downloaded from url goes to: the theme folder. */
    public static String resolveDownloadDir(String url) {
        return StorageUtil.getBaseDir();
    }

    /**
     * Shows a theme download state on the button: 2 downloading (a tap cancels), 1 downloaded,
     * anything else not yet downloaded. kind 1 is a theme.
     */
    public static void updateButton(Context context, Button button, int status, int kind, int progress) {
        if (status == 2) {
            // The progress value is the format argument of the cancel text, e.g. 40 while
            // downloading.
            button.setText(context.getString(R.string.download_cancel_progress, progress));
            button.setEnabled(true);
        } else if (status == 1) {
            button.setText(R.string.downloaded);
            button.setEnabled(false);
        } else {
            button.setText(R.string.download_theme);
            button.setEnabled(true);
        }
    }

    /** Apply once downloaded, disabled while downloading, else download. */
    public static void updateDownloadButton(Context context, Button button, WallpaperOnlineItem item, int progress) {
        // The downloaded check comes first, so a file already present shows apply whatever
        // progress says; progress 0 or 100 without the file falls to the download text.
        if (ThemeQuery.isDownloaded(context, item.getName())) {
            button.setText(R.string.apply_wallpaper);
            button.setEnabled(true);
        } else if (progress > 0 && progress < 100) {
            button.setText(context.getString(R.string.downloading_wallpaper));
            button.setEnabled(false);
        } else {
            button.setText(R.string.download_wallpaper);
            button.setEnabled(true);
        }
    }
}
