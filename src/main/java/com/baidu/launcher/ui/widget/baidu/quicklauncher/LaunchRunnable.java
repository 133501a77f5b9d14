/*
 * Starts the app for the given component as a launcher would. It records the component in the
 * recently launched list only if the start succeeded.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import com.baidu.launcher.config.DebugLog;

/** Starts an app from the ring and records it as the latest one launched. */
class LaunchRunnable implements Runnable {
    private final QuickLauncherLayoutContainer container;
    private final ComponentName component;

    LaunchRunnable(QuickLauncherLayoutContainer container, ComponentName component) {
        this.container = container;
        this.component = component;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        // NEW_TASK is needed because the context may not be an activity. RESET_TASK_IF_NEEDED
        // brings an existing task back to its root, as a launcher icon does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            container.getContext().startActivity(intent);
            // Not reached when startActivity throws, so an app that failed to start never heads
            // the recent list.
            QuickLauncherManager.getInstance(container.getContext()).recordLaunch(component);
        } catch (ActivityNotFoundException e) {
            // A component that no longer exists is logged, and the ring goes on as before.
            DebugLog.error("QuickLauncher", "cannot start " + component);
        }
    }
}
