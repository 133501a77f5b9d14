/*
 * Retry button of the online wallpaper list. It asks for page 1 with a length of 10 and redraws at
 * once, so the error view is replaced while loading.
 */
package com.baidu.launcher.thememanager.ui;

import android.view.View;

/** Try the first page again after an error. */
class ReloadClickListener implements View.OnClickListener {
    private final WallpaperListOnlineActivity activity;

    ReloadClickListener(WallpaperListOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadPage(1, 10);
        activity.updateView();
    }
}
