/*
 * Reads and writes package-visible fields of HomeAppearanceSetting, so both classes must stay in
 * the same package.
 */
package com.baidu.launcher.app;

import android.content.DialogInterface;

import com.baidu.launcher.config.LauncherConfig;

/**
 * The scroll effect choice in HomeAppearanceSetting: the chosen index becomes the effect the home
 * pages scroll with ("scroll_type").
 */
class ScrollEffectChoiceListener implements DialogInterface.OnClickListener {
    private final HomeAppearanceSetting activity;

    ScrollEffectChoiceListener(HomeAppearanceSetting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is stored unchanged, so the order of scrollEffectNames must match the effect
        // numbers that the home pages use.
        LauncherConfig.effectType = which;
        activity.prefs.edit().putInt("scroll_type", which).commit();
        activity.scrollTypePref.setSummary(activity.scrollEffectNames[which]);
        dialog.dismiss();
    }
}
