/*
 * Pages through the local wallpaper list held statically on the detail activity, one new ImageView
 * per page, with pictures loaded through that activity's image loader.
 */
package com.baidu.launcher.thememanager.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.launcher.thememanager.model.WallpaperLocalItem;

/** The local wallpapers, one a page. */
class WallpaperPagerAdapter extends PagerAdapter {
    private final WallpaperDetailLocalActivity activity;

    WallpaperPagerAdapter(WallpaperDetailLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return WallpaperDetailLocalActivity.wallpapers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(activity);
        activity.imageLoader.loadImage(
                ((WallpaperLocalItem) WallpaperDetailLocalActivity.wallpapers.get(position)).getImageSource(), view);
        // The pager expects the page added to the container here; destroyItem removes the same
        // view, which is also the key isViewFromObject compares.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
        // list change shows at once.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
