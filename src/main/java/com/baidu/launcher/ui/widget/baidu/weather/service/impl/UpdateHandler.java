/*
 * An Android Handler that turns a what-1 message into a call to UpdateService.processQueue on the
 * thread of the Looper it was created with; any other message code is ignored.
 */
package com.baidu.launcher.ui.widget.baidu.weather.service.impl;

import android.os.Handler;
import android.os.Message;

/** Message 1: the service hands its queued requests to its workers. */
class UpdateHandler extends Handler {
    private final UpdateService service;

    UpdateHandler(UpdateService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            service.processQueue();
        }
    }
}
