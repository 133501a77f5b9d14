/*
 * Holds one HomeView and passes each recorded launch's component to its updateComponentShortcuts;
 * the tracker itself keeps no record.
 */
package com.baidu.launcher.ui.workspace;

import android.content.ComponentName;

import com.baidu.launcher.ui.homeview.HomeView;

/**
 * Told when an app that was new (status 3) is started from a folder, the app list or a widget:
 * the home shortcuts of that app are marked as used.
 */
public class LaunchTracker {
    private final HomeView homeView;

    /**
     * Package-private, so only code in this package can create a tracker.
     */
    LaunchTracker(HomeView homeView) {
        this.homeView = homeView;
    }

    public void recordLaunch(ComponentName component) {
        homeView.updateComponentShortcuts(component);
    }
}
