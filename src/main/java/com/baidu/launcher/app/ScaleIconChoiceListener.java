/*
 * Reads and writes package-visible fields of HomeAppearanceSetting, so both classes must stay in
 * the same package.
 */
package com.baidu.launcher.app;

import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.launcher.config.LauncherConfig;

/**
 * The icon size choice in HomeAppearanceSetting: 0 larger (1.2), 1 normal (1), 2 smaller (0.8).
 * The scale is kept in "scale_icon" and the theme-changed broadcast makes the launcher redraw
 * its icons.
 */
class ScaleIconChoiceListener implements DialogInterface.OnClickListener {
    private final HomeAppearanceSetting activity;

    ScaleIconChoiceListener(HomeAppearanceSetting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any index other than 0 or 2 maps to 1, so index 1 gives 1.0.
        float scale = which == 0 ? 1.2f : which == 2 ? 0.8f : 1f;
        // The scale is set in memory as well as saved, so code that reads LauncherConfig sees it
        // without reloading the preferences.
        LauncherConfig.iconScale = scale;
        activity.prefs.edit().putFloat("scale_icon", scale).commit();
        // The summary is looked up by the same index, so scaleIconNames must follow the order 0
        // larger, 1 normal, 2 smaller.
        activity.scaleIconPref.setSummary(activity.scaleIconNames[which]);
        dialog.dismiss();
        // Sends the same action that Launcher registers ThemeChangeReceiver for, so an icon size
        // change is handled like a theme change.
        activity.sendBroadcast(new Intent("com.baidu.launcher" + ".theme" + ".changed"));
    }
}
