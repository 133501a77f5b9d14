/*
 * Fetches one page of wallpapers in the background, merges it into the activity on the main thread
 * and then redraws. The result is kept in the activity's static loadState, which updateView reads.
 */
package com.baidu.launcher.thememanager.ui;

import android.os.AsyncTask;

import com.baidu.launcher.thememanager.online.RequestFactory;
import com.baidu.launcher.thememanager.online.RequestQueue;
import com.baidu.launcher.thememanager.online.RequestType;
import com.baidu.launcher.thememanager.online.ThemeResponse;

import java.util.ArrayList;

/**
 * Fetches one page of the category's wallpapers from the store and adds it to the grid: state 0
 * more to come, 3 all there, 1 error.
 */
class LoadOnlineWallpapersTask extends AsyncTask<Void, Void, ThemeResponse> {
    private final WallpaperListOnlineActivity activity;
    private final int page;
    private final int length;

    LoadOnlineWallpapersTask(WallpaperListOnlineActivity activity, int page, int length) {
        this.activity = activity;
        this.page = page;
        this.length = length;
    }

    @Override
    protected ThemeResponse doInBackground(Void... v) {
        // Any failure in building or running the request is logged and turned into null, which
        // onPostExecute treats as an error.
        try {
            return RequestQueue.execute(RequestFactory.create(RequestType.REQ_TYPE_GET_WALLPAPER_LIST,
                    activity.category).setPage(page, length));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ThemeResponse response) {
        if (response == null || response.status.code != 0) {
            WallpaperListOnlineActivity.loadState = 1;
        } else {
            // Page 1 starts a fresh list, so a reload replaces the old results instead of adding
            // to them.
            if (page == 1 || activity.items == null) {
                activity.items = new ArrayList();
            }
            activity.items.addAll(response.items);
            // page advances only on success, so a failed page can be requested again.
            activity.page = page;
            // Loading is done once the collected count reaches the reported total. With a total of
            // 25 and pages of 10, the third page brings the count to 25 and sets state 3.
            WallpaperListOnlineActivity.loadState = activity.items.size() >= response.total ? 3 : 0;
        }
        activity.updateView();
    }
}
