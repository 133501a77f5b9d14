/*
 * Positive button of the local wallpaper delete dialog. It works on the static wallpapers list,
 * which the pager adapter and the loading task share.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.DialogInterface;

import com.baidu.launcher.thememanager.model.WallpaperLocalItem;

import java.io.File;

/** Deletes the wallpaper shown; the screen closes when none is left. */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final WallpaperDetailLocalActivity activity;

    DeleteConfirmListener(WallpaperDetailLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WallpaperLocalItem item = (WallpaperLocalItem) WallpaperDetailLocalActivity.wallpapers.get(activity.currentIndex);
        new File(item.getPath()).delete();
        WallpaperDetailLocalActivity.wallpapers.remove(activity.currentIndex);
        if (WallpaperDetailLocalActivity.wallpapers.isEmpty()) {
            activity.finish();
            return;
        }
        // The adapter is told first, so the pager's count matches the shortened list before a page
        // is shown.
        activity.adapter.notifyDataSetChanged();
        // The same index now holds the next wallpaper; if the last one was deleted, the index is
        // clamped. With 3 items and index 2 deleted, the size becomes 2 and showItem(min(2, 1))
        // shows 1.
        activity.showItem(Math.min(activity.currentIndex, WallpaperDetailLocalActivity.wallpapers.size() - 1));
    }
}
