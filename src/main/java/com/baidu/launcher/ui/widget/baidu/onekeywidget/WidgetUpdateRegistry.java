/*
 * Counts the memory widgets that are on screen, under a lock. The service starts when the count
 * goes from 0 to 1 and stops when it drops back to 0.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.content.Context;
import android.content.Intent;

/**
 * Counts the memory widgets on screen: the first starts the update service, the last stops it.
 */
public class WidgetUpdateRegistry {
    private static WidgetUpdateRegistry instance;
    private int count;

    public static synchronized WidgetUpdateRegistry getInstance() {
        if (instance == null) {
            instance = new WidgetUpdateRegistry();
        }
        return instance;
    }

    public synchronized void register(Context context) {
        // Checks the value before the increment, so only the first registration starts the
        // service.
        if (count++ == 0) {
            context.startService(new Intent(context, OptimizationUpdateService.class));
        }
    }

    public synchronized void unregister(Context context) {
        // The count > 0 guard keeps an extra unregister from driving the count below zero or
        // stopping the service twice.
        if (count > 0 && --count == 0) {
            context.stopService(new Intent(context, OptimizationUpdateService.class));
        }
    }
}
