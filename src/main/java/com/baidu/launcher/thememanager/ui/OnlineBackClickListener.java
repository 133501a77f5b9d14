/*
 * A BackClickListener bound to WallpaperDetailOnlineActivity, adding no behaviour of its own.
 */
package com.baidu.launcher.thememanager.ui;

class OnlineBackClickListener extends BackClickListener {
    OnlineBackClickListener(WallpaperDetailOnlineActivity activity) {
        super(activity);
    }
}
