/*
 * Closes the theme detail screen on any broadcast it is registered for, once the shown theme's
 * file path no longer maps to a theme id.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.launcher.thememanager.util.ThemeQuery;

/** The themes changed: the detail screen closes when its theme is gone. */
class ThemeDetailReceiver extends BroadcastReceiver {
    private final ThemeDetailActivity activity;

    ThemeDetailReceiver(ThemeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 from findThemeId means no theme has that path; with no theme loaded yet nothing
        // happens.
        if (activity.theme != null && ThemeQuery.findThemeId(context, activity.theme.getFilePath()) == -1) {
            activity.finish();
        }
    }
}
