/*
 * Supplies one ImageView for each entry of the activity's wallpapers list. Each view is created
 * when the pager asks for it and removed when the pager drops it.
 */
package com.baidu.launcher.thememanager.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.launcher.thememanager.model.WallpaperOnlineItem;

/** The store wallpapers of the list, one a page, at the scaled size. */
class OnlinePagerAdapter extends PagerAdapter {
    private final WallpaperDetailOnlineActivity activity;

    OnlinePagerAdapter(WallpaperDetailOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count follows the live list, so after the list changes, notifyDataSetChanged must be
        // called.
        return activity.wallpapers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(activity);
        // The scaled URL, not the full image, is loaded into the new view through the activity's
        // shared image loader.
        activity.imageLoader.loadImage(((WallpaperOnlineItem) activity.wallpapers.get(position)).getScaledUrl(), view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, so matching is by identity.
        return view == object;
    }
}
