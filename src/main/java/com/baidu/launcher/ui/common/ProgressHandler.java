/*
 * Runs on the looper of the thread that created it. For each message it copies the percent in arg1
 * onto the alert's progress field, then asks the alert to show it.
 */
package com.baidu.launcher.ui.common;

import android.os.Handler;
import android.os.Message;

/** Shows the percent in arg1 on the download alert. */
class ProgressHandler extends Handler {
    private final DownloadAlert alert;

    ProgressHandler(DownloadAlert alert) {
        this.alert = alert;
    }

    @Override
    public void handleMessage(Message msg) {
        alert.progress = msg.arg1;
        alert.updateProgress(msg.arg1);
    }
}
