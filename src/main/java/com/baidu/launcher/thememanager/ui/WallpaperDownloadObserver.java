/*
 * When notified of a change, reads each online wallpaper's download state by image URL into the
 * screen's downloadProgress array at the same index, then redraws the current item.
 */
package com.baidu.launcher.thememanager.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.baidu.launcher.download.core.DownloadManager;
import com.baidu.launcher.download.core.DownloadState;
import com.baidu.launcher.thememanager.model.WallpaperOnlineItem;

/** A download changed: the online wallpaper screen shows where its downloads stand. */
class WallpaperDownloadObserver extends ContentObserver {
    private final WallpaperDetailOnlineActivity activity;

    WallpaperDownloadObserver(WallpaperDetailOnlineActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        for (int i = 0; i < activity.wallpapers.size(); i++) {
            String url = ((WallpaperOnlineItem) activity.wallpapers.get(i)).getImageUrl();
            DownloadState state = DownloadManager.getInstance().getState(url, null);
            // In state 2 the progress is at least 1, so a just-started download at 0 reads as 1,
            // which updateDownloadButton counts as in progress.
            activity.downloadProgress[i] = state.state == 2 ? Math.max(1, state.progress) : state.progress;
        }
        activity.showItem(activity.currentIndex);
    }
}
