/*
 * Counts usage events in a private preferences file. Each report bumps one or two keyed counters
 * by one, and screen visits also add the time they were visible. Calls to onResume and onPause
 * must be paired, because a pause adds the time since the most recent resume.
 */
package com.baidu.launcher.stats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Usage statistics, kept on the device: each event adds one to a counter in the "stats"
 * preferences; screens also add up the time they were shown.
 */
public class StatsReporter {

    private static final String PREFS = "stats";
    /**
     * One value shared by all activities: the time of the last onResume, whichever activity made
     * it.
     */
    private static long resumedAt;

    private static void count(Context context, String event) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key counts from 0, so the first event stores 1. The write goes through apply,
        // which does not block.
        sp.edit().putLong(event, sp.getLong(event, 0) + 1).apply();
    }

    /** An app started from the home screen or a folder. */
    public static void reportAppLaunch(Context context, String title, String packageName) {
        count(context, "app_launch");
        // Each launch adds one to the overall counter and one to the per-package key. Two launches
        // of one app raise both by 2.
        count(context, "app_launch:" + packageName);
    }

    /** An app started from the app list. */
    public static void reportItemClick(Context context, String title, String packageName) {
        count(context, "item_click");
        count(context, "item_click:" + packageName);
    }

    public static void reportWidgetActivated(Context context, String widgetName, String tag) {
        // The key is built from the tag alone, so widgets that share a tag share one counter.
        count(context, "widget_activated:" + tag);
    }

    /** An event of the app store button; id is the app's, -1 for none. */
    public static void reportEvent(Context context, String name, long id) {
        count(context, "event:" + name);
    }

    public static void onResume(Activity activity) {
        // elapsedRealtime is not affected by clock changes, so the pause-minus-resume difference
        // is a real duration in milliseconds.
        resumedAt = SystemClock.elapsedRealtime();
        count(activity, "show:" + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        String key = "time:" + activity.getClass().getSimpleName();
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Adds the milliseconds since the last resume to the activity's time key. Resumed at 10000
        // and paused at 13500, it adds 3500. If onResume never ran, resumedAt is 0 and the whole
        // uptime is added.
        sp.edit().putLong(key, sp.getLong(key, 0) + SystemClock.elapsedRealtime() - resumedAt).apply();
    }

    public static void onApplyTheme(Context context) {
        count(context, "theme_apply");
    }

    public static void onWallpaperDownload(Context context) {
        count(context, "wallpaper_download");
    }

    public static void reportDownloadClick(Context context) {
        count(context, "theme_download");
    }

    public static void recordMediumWidgetClick(Context context) {
        count(context, "onekey_medium_click");
    }

    public static void recordSmallWidgetClick(Context context) {
        count(context, "onekey_small_click");
    }

    public static void reportOneKeyClean(Context context) {
        count(context, "onekey_clean");
    }

    public static void reportSingleKill(Context context) {
        count(context, "single_kill");
    }

    public static void recordThemeIconClick(Context context) {
        count(context, "theme_icon_click");
    }

    public static void recordTorchOpen(Context context) {
        count(context, "torch_open");
    }

    public static void reportSearchOpened(Context context) {
        count(context, "search_opened");
    }

    public static void reportSearchHidden(Context context) {
        count(context, "search_hidden");
    }

    public static void reportSearchClicked(Context context) {
        count(context, "search_clicked");
    }
}
