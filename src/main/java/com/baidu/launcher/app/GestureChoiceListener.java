/*
 * Reads the package-visible fields doubleClickPref and doubleClickItems of GesturePreference and
 * calls its launchDoubleClickSelect, so it must stay in the same package as that activity.
 */
package com.baidu.launcher.app;

import android.content.DialogInterface;

import com.baidu.launcher.config.LauncherConfig;

/**
 * The double-tap choice in GesturePreference: 1 (an app) and 2 (a shortcut) open
 * DoubleClickSelectDialog to pick it; 0 clears the double-tap action.
 */
class GestureChoiceListener implements DialogInterface.OnClickListener {
    private final GesturePreference activity;

    GestureChoiceListener(GesturePreference activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before any branch, so the select dialog opened below does not
        // stack on top of it.
        dialog.dismiss();
        if (which == 1 || which == 2) {
            activity.launchDoubleClickSelect(which);
        } else {
            // Every index other than 1 or 2 lands here, not only 0, and the summary is then always
            // set to the first item's text.
            LauncherConfig.setDoubleClickAction(0, null, null);
            activity.doubleClickPref.setSummary(activity.doubleClickItems[0]);
        }
    }
}
