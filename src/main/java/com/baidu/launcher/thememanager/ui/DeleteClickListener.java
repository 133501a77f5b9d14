/*
 * Sends a tap on the local wallpaper screen's delete button to deleteWallpaper on the activity.
 */
package com.baidu.launcher.thememanager.ui;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    private final WallpaperDetailLocalActivity activity;

    DeleteClickListener(WallpaperDetailLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.deleteWallpaper();
    }
}
