/*
 * When the update service broadcasts, the open popup reloads its memory figures. The intent's
 * contents are not read.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** New memory figures from the update service reach the open popup. */
class UpdateReceiver extends BroadcastReceiver {
    private final PopupActivity activity;

    UpdateReceiver(PopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshMemory();
    }
}
