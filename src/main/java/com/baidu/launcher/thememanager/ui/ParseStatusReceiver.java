/*
 * Handles the reply to a theme file read on the open-theme screen.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The reply of FetchThemeDataService: a theme read ("result" 0, its "_id") opens its detail
 * screen, anything else shows the failure.
 */
class ParseStatusReceiver extends BroadcastReceiver {
    private final OpenThemeActivity activity;

    ParseStatusReceiver(OpenThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The pending timeout message is removed first, so the wait warning cannot appear after a
        // reply has arrived.
        activity.timeoutHandler.removeMessages(0);
        // A missing result reads as 1, which means failure.
        if (intent.getIntExtra("result", 1) == 0) {
            // A missing _id is passed on as -1.
            activity.loadThemeKey(context, intent.getIntExtra("_id", -1));
            activity.openDetail(activity.getIntent());
        } else {
            activity.showScanFailed();
        }
    }
}
