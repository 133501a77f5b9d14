/*
 * Ties the update service's timer to the screen. Screen-on restarts the timer and screen-off stops
 * it.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The figures are updated while the screen is on only. */
class ScreenStateReceiver extends BroadcastReceiver {
    private final OptimizationUpdateService service;

    ScreenStateReceiver(OptimizationUpdateService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast is ignored.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            service.restartTimer();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            service.stopRunning();
        }
    }
}
