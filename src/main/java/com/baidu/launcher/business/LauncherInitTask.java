/*
 * Records the launcher's first start. The first call to start() stores the current time under a
 * preference key and reports a one-off stats event. Later calls find a nonzero stored time and do
 * nothing.
 */
package com.baidu.launcher.business;

import android.content.Context;
import android.preference.PreferenceManager;

import com.baidu.launcher.stats.StatsReporter;

/**
 * The launcher's first start, counted once per installation ("launcher_init_time" keeps when).
 */
public class LauncherInitTask {
    private static LauncherInitTask instance;

    public static synchronized LauncherInitTask getInstance() {
        if (instance == null) {
            instance = new LauncherInitTask();
        }
        return instance;
    }

    public void start(Context context) {
        // Zero is the default for an absent key, so it means no start has been recorded yet.
        if (PreferenceManager.getDefaultSharedPreferences(context).getLong("launcher_init_time", 0) == 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong("launcher_init_time", System.currentTimeMillis()).commit();
            StatsReporter.reportEvent(context, "launcher_init", 0);
        }
    }
}
