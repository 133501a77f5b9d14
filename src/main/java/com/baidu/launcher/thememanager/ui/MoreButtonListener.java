/*
 * Offers every activity that handles ACTION_SET_WALLPAPER in a chooser titled with the
 * more_wallpapers string. A chooser asks each time, even when a default handler is set.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Intent;
import android.view.View;

import com.baidu.launcher.R;

/** "More": the other wallpaper pickers on the device. */
class MoreButtonListener implements View.OnClickListener {
    private final BaiduWallpaperActivity activity;

    MoreButtonListener(BaiduWallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.more_wallpapers)));
    }
}
