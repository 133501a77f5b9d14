/*
 * Receives the result of setting a downloaded wallpaper on the online detail screen, enables its
 * download button again and tells the user how it went.
 */
package com.baidu.launcher.thememanager.ui;

import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.util.WallpaperTask;

/** The downloaded wallpaper is set (or not): the user is told, the button works again. */
class ApplyDownloadedCallback implements WallpaperTask.Callback {
    private final WallpaperDetailOnlineActivity activity;

    ApplyDownloadedCallback(WallpaperDetailOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWallpaperSet(boolean success) {
        activity.downloadButton.setEnabled(true);
        // Both detail screens use the same toast strings: success shows wallpaper_set and failure
        // shows wallpaper_set_failed.
        Toast.makeText(activity, success ? R.string.wallpaper_set : R.string.wallpaper_set_failed,
                Toast.LENGTH_SHORT).show();
    }
}
