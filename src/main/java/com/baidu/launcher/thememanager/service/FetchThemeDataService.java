/*
 * Checks a theme file and adds it to the local themes, running on the IntentService worker thread
 * one intent at a time. The outcome goes back as a broadcast limited to this app's package.
 * ParseStatusReceiver turns that broadcast into opening the detail screen or showing a failure.
 */
package com.baidu.launcher.thememanager.service;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.launcher.thememanager.util.ThemeQuery;

/**
 * Reads a theme file (action com.baidu.thememanager.ui.openfile, path in
 * com.baidu.thememanager.extra.downloadpath): a valid one joins the local themes. Replies with
 * com.baidu.thememanager.ui.parsestatus: "result" 0 and the theme's "_id", or "result" 1.
 */
public class FetchThemeDataService extends IntentService {

    public FetchThemeDataService() {
        super("FetchThemeDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.baidu.thememanager.ui.openfile".equals(intent.getAction())) {
            return;
        }
        String path = intent.getStringExtra("com.baidu.thememanager.extra.downloadpath");
        Intent reply = new Intent("com.baidu.thememanager.ui.parsestatus").setPackage(getPackageName());
        // A missing path is treated like an invalid file and reported as result 1.
        if (path != null && ThemeQuery.isThemeFileValid(this, path)) {
            // Type 3 puts the theme above the built-in range, which is below 3.
            reply.putExtra("_id", ThemeQuery.addTheme(this, path, 3));
            reply.putExtra("result", 0);
        } else {
            reply.putExtra("result", 1);
        }
        sendBroadcast(reply);
    }
}
