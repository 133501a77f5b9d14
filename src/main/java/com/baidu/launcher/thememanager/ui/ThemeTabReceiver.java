/*
 * On any broadcast it is registered for, rescans the local themes and redraws the online tiles so
 * their download states show afresh.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A download or delete changed the themes: both tabs are brought up to date. */
class ThemeTabReceiver extends BroadcastReceiver {
    private final BaiduThemeActivity activity;

    ThemeTabReceiver(BaiduThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Either fragment may not exist yet, so each is checked.
        if (activity.localFragment != null) {
            activity.localFragment.reload();
        }
        if (activity.onlineFragment != null) {
            activity.onlineFragment.refresh();
        }
    }
}
