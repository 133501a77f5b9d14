/*
 * Sends a tap on the online wallpaper screen's download button to downloadWallpaper on the
 * activity.
 */
package com.baidu.launcher.thememanager.ui;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    private final WallpaperDetailOnlineActivity activity;

    DownloadClickListener(WallpaperDetailOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.downloadWallpaper();
    }
}
