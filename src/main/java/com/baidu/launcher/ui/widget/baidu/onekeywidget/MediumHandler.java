/*
 * Handles the medium widget's clean animation on the handler's thread. It also brings back the
 * percent text and marks when a clean has finished.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.os.Handler;
import android.os.Message;

/**
 * The medium widget's messages: 10004 steps the clean animation every 40 ms, 1005 brings the
 * used-memory percent back, a finished clean lets the animation end.
 */
class MediumHandler extends Handler {
    private final OneKeyWidgetMedium widget;

    MediumHandler(OneKeyWidgetMedium widget) {
        this.widget = widget;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10004:
                widget.stepAnimation();
                // The message reposts itself every 40 ms as long as the widget's state is nonzero.
                // Setting state to 0 ends the loop after the current step.
                if (widget.state != 0) {
                    sendEmptyMessageDelayed(10004, 40);
                }
                break;
            case 1005:
                widget.showPercent = true;
                widget.refreshText();
                break;
            case MemoryManager.MSG_CLEAN_DONE:
                // Only a flag is set here. The animation steps read it to decide when to finish.
                widget.completeOnReach = true;
                break;
            default:
                break;
        }
    }
}
