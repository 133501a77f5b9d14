/*
 * Matches each download broadcast to the online detail screen's wallpapers by image URL and
 * records a percent for each wallpaper. The screen is redrawn only when the matching wallpaper is
 * the one shown.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.launcher.download.core.DownloadManager;
import com.baidu.launcher.thememanager.model.WallpaperOnlineItem;

/** A download progressed: the wallpaper it fetches gets its percent. */
class DownloadProgressReceiver extends BroadcastReceiver {
    private final WallpaperDetailOnlineActivity activity;

    DownloadProgressReceiver(WallpaperDetailOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = DownloadManager.getInstance().getUrl(intent.getLongExtra("extra_id", -1));
        long total = intent.getLongExtra("extra_total", 0);
        // An unknown id, which gives no URL, or a zero total skips the loop, so there is never a
        // division by zero.
        for (int i = 0; url != null && total > 0 && i < activity.wallpapers.size(); i++) {
            if (url.equals(((WallpaperOnlineItem) activity.wallpapers.get(i)).getImageUrl())) {
                // The percent is at least 1, so a started download never reads as 0. For example,
                // 512 of 2048 bytes gives 25.
                activity.downloadProgress[i] = Math.max(1, (int) (intent.getLongExtra("extra_current", 0) * 100 / total));
                if (i == activity.currentIndex) {
                    activity.showItem(i);
                }
            }
        }
    }
}
