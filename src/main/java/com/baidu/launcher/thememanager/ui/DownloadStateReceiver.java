/*
 * On any download broadcast, the online theme screen reads its own theme's state again from the
 * download manager and redraws the apply button. The intent's content is ignored.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.launcher.download.core.DownloadManager;
import com.baidu.launcher.download.core.DownloadState;
import com.baidu.launcher.thememanager.util.DeviceUtils;

/** A download changed: the store page's button shows its theme's state. */
class DownloadStateReceiver extends BroadcastReceiver {
    private final ThemeDetailOnlineActivity activity;

    DownloadStateReceiver(ThemeDetailOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is looked up by the theme's URL and key, so a broadcast about another download
        // just shows this theme's current state again.
        DownloadState state = DownloadManager.getInstance().getState(activity.themeUrl, activity.themeKey);
        DeviceUtils.updateButton(context, activity.applyButton, state.state, 1, state.progress);
    }
}
