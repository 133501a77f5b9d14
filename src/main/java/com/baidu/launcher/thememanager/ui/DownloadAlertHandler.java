/*
 * Uses the looper of the thread that creates it, so progress messages sent from elsewhere update
 * the alert on that thread.
 */
package com.baidu.launcher.thememanager.ui;

import android.os.Handler;
import android.os.Message;

/** Shows the percent in arg1 on the download alert. */
class DownloadAlertHandler extends Handler {
    private final DownloadAlert alert;

    DownloadAlertHandler(DownloadAlert alert) {
        this.alert = alert;
    }

    @Override
    public void handleMessage(Message msg) {
        alert.progress = msg.arg1;
        alert.updateProgress(msg.arg1);
    }
}
