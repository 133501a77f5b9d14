/*
 * Reuses the theme pager adapter's tab and page syncing for the wallpaper screen, taking the tab
 * host and pager from the wallpaper activity.
 */
package com.baidu.launcher.thememanager.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** The wallpaper screen's tabs and pager: page 0 local, page 1 online. */
class WallpaperTabAdapter extends ThemePagerAdapter {
    private final BaiduWallpaperActivity owner;

    WallpaperTabAdapter(FragmentActivity activity, BaiduWallpaperActivity owner) {
        super(activity, owner.tabHost, owner.pager);
        this.owner = owner;
    }

    @Override
    Fragment getFragment(int position) {
        // Overrides the parent's version, whose owner stays null when built through the
        // three-argument constructor.
        return position == 0 ? owner.localFragment : owner.onlineFragment;
    }
}
