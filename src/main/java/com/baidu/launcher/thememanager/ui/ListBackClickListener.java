/*
 * Back button of the online wallpaper list, which closes it with the exit slide.
 */
package com.baidu.launcher.thememanager.ui;

class ListBackClickListener extends BackClickListener {
    ListBackClickListener(WallpaperListOnlineActivity activity) {
        super(activity);
    }
}
