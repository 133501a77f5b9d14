/*
 * Loads the local wallpapers off the main thread. On the main thread it then appends them to the
 * activity's static list, finds the start page and connects the pager. The adapter is created only
 * after the list is filled, so its first count already includes every item.
 */
package com.baidu.launcher.thememanager.ui;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.model.WallpaperLocalItem;

import java.util.ArrayList;

/** Reads the local wallpapers and shows them from the one asked for. */
class LoadLocalWallpapersTask extends AsyncTask<Void, Void, ArrayList<WallpaperLocalItem>> {
    private final WallpaperDetailLocalActivity activity;

    LoadLocalWallpapersTask(WallpaperDetailLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<WallpaperLocalItem> doInBackground(Void... v) {
        return WallpaperLocalItem.loadAll(activity);
    }

    @Override
    protected void onPostExecute(ArrayList<WallpaperLocalItem> items) {
        WallpaperDetailLocalActivity.wallpapers.addAll(items);
        // The path in currentItem picks the start page. With no match the pager starts at 0; with
        // duplicate paths the last match wins.
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPath().equals(activity.currentItem)) {
                index = i;
            }
        }
        activity.viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        activity.adapter = new WallpaperPagerAdapter(activity);
        activity.viewPager.setAdapter(activity.adapter);
        activity.viewPager.setOnPageChangeListener(activity);
        // An empty result leaves the pager with no pages and skips showItem, so no index into an
        // empty list is used.
        if (!items.isEmpty()) {
            activity.viewPager.setCurrentItem(index, false);
            activity.showItem(index);
        }
    }
}
