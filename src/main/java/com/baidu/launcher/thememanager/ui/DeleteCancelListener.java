/*
 * Negative button of the local wallpaper delete dialog: it only dismisses the dialog and leaves
 * the list and files as they are.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    private final WallpaperDetailLocalActivity activity;

    DeleteCancelListener(WallpaperDetailLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
