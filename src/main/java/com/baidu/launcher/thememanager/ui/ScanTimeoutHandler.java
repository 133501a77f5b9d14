/*
 * Handles message 0 on the open-theme screen. ParseStatusReceiver removes that message when a
 * reply comes first, so the warning shows only when no reply has arrived.
 */
package com.baidu.launcher.thememanager.ui;

import android.os.Handler;
import android.os.Message;

/** Message 0: reading the theme file takes too long; the user is asked whether to wait. */
class ScanTimeoutHandler extends Handler {
    private final OpenThemeActivity activity;

    ScanTimeoutHandler(OpenThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.showScanWarning();
        }
    }
}
