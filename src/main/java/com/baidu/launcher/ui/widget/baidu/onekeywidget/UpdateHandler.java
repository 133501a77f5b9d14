/*
 * Turns each tick from the service's timer into a memory broadcast. The message contents are
 * ignored.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.os.Handler;
import android.os.Message;

/** The timer's ticks: the service broadcasts the memory figures. */
class UpdateHandler extends Handler {
    private final OptimizationUpdateService service;

    UpdateHandler(OptimizationUpdateService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.broadcastMemory();
    }
}
