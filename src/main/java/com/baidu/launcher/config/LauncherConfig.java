/*
 * Holds the launcher settings as mutable static fields with compiled defaults, shared across the
 * process. load() should run first. It keeps the application context, overwrites each field from
 * its preference key and restores the double-tap action. Settings are written back in groups
 * (saveConfig, saveScreenConfig), as one boolean by key, or as the double-tap action through the
 * kept context. A field changed directly stays unsaved until one of these runs.
 */
package com.baidu.launcher.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.URISyntaxException;

/**
 * The launcher's settings. The views read and write the static fields directly; {@link #load}
 * fills them from the default shared preferences when the process starts, and the setters below
 * write them back.
 */
public class LauncherConfig {

    /** Home screen pages and the page the home key returns to. */
    public static int screenCount = 5;
    public static int homeScreen = 2;
    /** Cells of a home page. */
    public static int cellCountX = 4;
    /**
     * Neither cell count is read from or stored to preferences here, so they stay 4x4 unless set
     * directly.
     */
    public static int cellCountY = 4;
    /** Page scroll effect, an index into the effect list ("scroll_type"). */
    public static int effectType;
    /** Alpha (0-255) that the app icons' AlphaDrawable starts with; 255 is opaque. */
    public static int iconAlpha = 255;
    /**
     * Read from "scale_icon"; 1 leaves icons unscaled. It is not saved by this class.
     */
    public static float iconScale = 1f;
    /** Draws the shadow floor under home icons ("show_icon_floor"). */
    public static boolean iconShadow = true;
    /** Home pages wrap around ("loop"); the app list pages wrap around ("app_list_loop"). */
    public static boolean loop = true;
    public static boolean loopScrollEnabled = true;
    /**
     * Stored under "slide_wallpaper", "gesture_up" and "gesture_down"; all default to on.
     */
    public static boolean slideWallpaper = true;
    public static boolean gestureUp = true;
    public static boolean gestureDown = true;

    /** App list: 0 grid, 1 grid edit, 2 grid drag, 3 index, 4 index edit, 5 index drag. */
    public static int displayMode;
    /** Grid order: 0 name, 1 install time, 2 usage, 3 preset, 4 manual ("SORT"). */
    public static int listSortType;
    /** Order of the index list: 2 by name with the A-Z index, 0 by install time. */
    public static int iconSortMode;
    /** Number of index letters in the index list. */
    public static int indexedCount;
    /**
     * Read from "has_use_index_mode". indexedCount above is never loaded or saved here.
     */
    public static boolean hasUsedIndexMode;

    /** The keyguard install prompt is still pending. */
    public static boolean keyguardPromptPending = true;
    /** The desktop settings show their "new" hint. */
    public static boolean desktopUpdateHint = true;
    /**
     * These three flags are not persisted here, so they start false in every process.
     */
    public static boolean hasNewUpdate;
    public static boolean delayedCheckDone;
    public static boolean themeWarmupDone;

    /** The application, kept by {@link #load} for the setters that get no context. */
    private static Context appContext;
    /**
     * Kept private so that the setter keeps the in-memory action and the stored one in step.
     */
    private static int doubleClickType;
    private static String doubleClickName;
    private static Intent doubleClickIntent;

    /** Reads the stored settings. */
    public static void load(Context context) {
        // The application context is kept rather than the caller's, so the static field outlives
        // no activity.
        appContext = context.getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Each read passes the field's current value as the default, so a missing key keeps the
        // compiled default.
        screenCount = sp.getInt("screen_count", screenCount);
        homeScreen = sp.getInt("home_screen", homeScreen);
        effectType = sp.getInt("scroll_type", effectType);
        iconScale = sp.getFloat("scale_icon", iconScale);
        iconShadow = sp.getBoolean("show_icon_floor", iconShadow);
        loop = sp.getBoolean("loop", loop);
        loopScrollEnabled = sp.getBoolean("app_list_loop", loopScrollEnabled);
        slideWallpaper = sp.getBoolean("slide_wallpaper", slideWallpaper);
        gestureUp = sp.getBoolean("gesture_up", gestureUp);
        gestureDown = sp.getBoolean("gesture_down", gestureDown);
        displayMode = sp.getInt("display_mode", displayMode);
        listSortType = sp.getInt("SORT", listSortType);
        iconSortMode = sp.getInt("index_sort", iconSortMode);
        hasUsedIndexMode = sp.getBoolean("has_use_index_mode", hasUsedIndexMode);
        keyguardPromptPending = sp.getBoolean("prompt_to_install_baidu_keyguard", keyguardPromptPending);
        desktopUpdateHint = sp.getBoolean("desktop_update", desktopUpdateHint);
        // The double-tap settings default to 0 and null instead of their current values, so load()
        // replaces any earlier in-memory choice.
        doubleClickType = sp.getInt("doubleclick_type", 0);
        doubleClickName = sp.getString("doubleclick_name", null);
        // Cleared first so that a stored URI which fails to parse leaves no action instead of the
        // previous one.
        doubleClickIntent = null;
        String uri = sp.getString("doubleclick_action", null);
        if (uri != null) {
            try {
                doubleClickIntent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                DebugLog.e("LauncherConfig", "bad doubleclick_action " + uri);
            }
        }
    }

    /** Stores the app list's mode and sort orders. */
    public static void saveConfig(Context context) {
        // commit() writes synchronously, so the caller waits until the values are on disk.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("display_mode", displayMode)
                .putInt("SORT", listSortType)
                .putInt("index_sort", iconSortMode)
                .commit();
    }

    public static void saveScreenConfig(int count, int home, Context context) {
        screenCount = count;
        homeScreen = home;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("screen_count", count).putInt("home_screen", home).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // Only the preference is written; a matching static field must be set by the caller.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Sets what a double tap on the home screen runs: type 1 an app, 2 a shortcut; name is the
     * label shown in the settings.
     */
    public static void setDoubleClickAction(int type, Intent intent, String name) {
        doubleClickType = type;
        doubleClickIntent = intent;
        doubleClickName = name;
        // Before load() has run, the choice is kept in memory only and is lost with the process.
        if (appContext != null) {
            // A null intent stores a null string, which the editor treats as removing the key, so
            // the next load() finds no action.
            PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                    .putInt("doubleclick_type", type)
                    .putString("doubleclick_name", name)
                    .putString("doubleclick_action", intent == null ? null : intent.toUri(0))
                    .commit();
        }
    }

    public static int getDoubleClickType() {
        return doubleClickType;
    }

    /** What a double tap on the home screen starts; null when nothing is chosen. */
    public static Intent getDoubleClickIntent() {
        return doubleClickIntent;
    }

    public static String getDoubleClickName() {
        return doubleClickName;
    }
}
