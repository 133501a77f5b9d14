/*
 * Supplies the online wallpaper grid with the list activity's items and handles its events: a tap
 * opens the detail screen with the whole list and the tapped index, and showing the last item asks
 * for the next page of 10.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Intent;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.adapter.WallpaperGridAdapter;

import java.util.List;

/** The online wallpaper grid's items; a tap opens the wallpapers at that one; the end loads more. */
class WallpaperGridCallback implements WallpaperGridAdapter.Callback {
    private final WallpaperListOnlineActivity activity;

    WallpaperGridCallback(WallpaperListOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public List getItems() {
        return activity.items;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, WallpaperDetailOnlineActivity.class);
        intent.putExtra("currentIndex", position);
        intent.putExtra("currentCategory", activity.category);
        intent.putParcelableArrayListExtra("currentWallpaperList", activity.items);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.enter_right_in, R.anim.enter_left_out);
    }

    @Override
    public void onLastItemShown() {
        // loadState is static and shared; setting it away from 0 before loading keeps repeated
        // last-item events from requesting the same page twice.
        if (WallpaperListOnlineActivity.loadState == 0) {
            WallpaperListOnlineActivity.loadState = 2;
            activity.loadPage(activity.page + 1, 10);
        }
    }
}
