/*
 * Receives the result of setting a local wallpaper on the local detail screen, enables its apply
 * button again and tells the user how it went.
 */
package com.baidu.launcher.thememanager.ui;

import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.util.WallpaperTask;

/** The local wallpaper is set (or not): the user is told, the button works again. */
class ApplyWallpaperCallback implements WallpaperTask.Callback {
    private final WallpaperDetailLocalActivity activity;

    ApplyWallpaperCallback(WallpaperDetailLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWallpaperSet(boolean success) {
        activity.applyButton.setEnabled(true);
        // Success shows wallpaper_set and failure shows wallpaper_set_failed, as on the online
        // screen.
        Toast.makeText(activity, success ? R.string.wallpaper_set : R.string.wallpaper_set_failed,
                Toast.LENGTH_SHORT).show();
    }
}
