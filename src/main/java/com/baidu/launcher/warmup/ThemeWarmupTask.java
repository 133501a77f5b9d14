/*
 * Runs the theme scan on an AsyncTask worker thread and raises a static flag once the scan has
 * finished.
 */
package com.baidu.launcher.warmup;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.thememanager.util.ThemeQuery;

/**
 * Warms the theme data up once per run: the theme table is brought in step with the theme folder,
 * so the theme screens open on a ready list.
 */
public class ThemeWarmupTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... contexts) {
        ThemeQuery.scanThemes(contexts[0]);
        // Set only after scanThemes returns; if the scan throws, the flag stays unset.
        LauncherConfig.themeWarmupDone = true;
        return null;
    }
}
