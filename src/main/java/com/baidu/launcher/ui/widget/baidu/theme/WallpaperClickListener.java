/*
 * Click handler tying the popup to its dialog: a click first asks the popup to start
 * BaiduWallpaperActivity, passing the dialog along, then plays the popup's animation 0 on that
 * same dialog.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.baidu.launcher.thememanager.ui.BaiduWallpaperActivity;

/** Opens the wallpaper screen and closes the popup. */
class WallpaperClickListener implements View.OnClickListener {
    private final Popupview popup;
    private final Dialog dialog;

    WallpaperClickListener(Popupview popup, Dialog dialog) {
        this.popup = popup;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        popup.tryStartActivity(new Intent(popup.context, BaiduWallpaperActivity.class), dialog);
        popup.playAnimation(0, dialog);
    }
}
