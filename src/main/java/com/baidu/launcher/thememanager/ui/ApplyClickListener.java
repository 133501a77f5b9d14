/*
 * Sends a tap on the local wallpaper screen's apply button to applyWallpaper on the activity it
 * was built with.
 */
package com.baidu.launcher.thememanager.ui;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
    private final WallpaperDetailLocalActivity activity;

    ApplyClickListener(WallpaperDetailLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyWallpaper();
    }
}
