package com.baidu.launcher.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * UpdateManager's main-thread handler: message 0 (the update notification was touched) shows the
 * update dialog.
 */
class UpdateHandler extends Handler {
    private final UpdateManager manager;

    UpdateHandler(UpdateManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            manager.showUpdateDialog();
        }
    }
}
