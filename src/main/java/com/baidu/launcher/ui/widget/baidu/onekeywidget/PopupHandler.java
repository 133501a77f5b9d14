/*
 * Handles the popup's messages on the handler's thread. It steps the clean animation, brings back
 * the percent text, marks the end of a clean, and fills the grid when the running-app list
 * arrives.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * The popup's messages: 10004 steps the clean animation every 40 ms, 1005 brings the percent
 * back, a finished clean lets the animation end, and the running apps fill the grid.
 */
class PopupHandler extends Handler {
    private final PopupActivity activity;

    PopupHandler(PopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10004:
                activity.animateStep();
                // The message reposts itself every 40 ms until cleanState goes back to 0.
                if (activity.cleanState != 0) {
                    sendEmptyMessageDelayed(10004, 40);
                }
                break;
            case 1005:
                activity.showPercent = true;
                activity.updateMemoryTexts();
                break;
            case MemoryManager.MSG_CLEAN_DONE:
                // A finished clean only sets paused. The animation steps act on it.
                activity.paused = true;
                break;
            case MemoryManager.MSG_APPS:
                // obj is the sorted AppItemTag list from MemoryManager.refreshApps, and it becomes
                // the activity's list as is.
                activity.apps = (List) msg.obj;
                activity.refreshList();
                break;
            default:
                break;
        }
    }
}
