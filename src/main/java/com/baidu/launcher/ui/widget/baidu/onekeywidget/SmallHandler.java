/*
 * Handles the small widget's dial animation, which steps every 40 ms. It also marks when a clean
 * has finished so the dial can stop.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.os.Handler;
import android.os.Message;

/**
 * The small widget's messages: 10004 steps the dial every 40 ms; a finished clean lets the dial
 * stop at the new figure.
 */
class SmallHandler extends Handler {
    private final OneKeyWidgetSmall widget;

    SmallHandler(OneKeyWidgetSmall widget) {
        this.widget = widget;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 10004) {
            widget.stepAnimation();
            // The message reposts itself every 40 ms until the widget's state returns to 0.
            if (widget.state != 0) {
                sendEmptyMessageDelayed(10004, 40);
            }
        } else if (msg.what == MemoryManager.MSG_CLEAN_DONE) {
            // Only a flag is set here. stepAnimation decides when to stop.
            widget.autoFinish = true;
        }
    }
}
