/*
 * Feeds a grid of wallpaper thumbnails whose data lives in the callback. The count and the items
 * are read from the callback on every call, so the grid follows whatever list it holds at that
 * moment. Each cell is an ImageView filled through the shared image loader.
 */
package com.baidu.launcher.thememanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.model.WallpaperOnlineItem;
import com.baidu.launcher.thememanager.util.ImageLoader;

import java.util.List;

/** The thumbnails of the online wallpapers the callback holds. */
public class WallpaperGridAdapter extends BaseAdapter {
    /** Holds the items and hears of taps and of the last item coming into view. */
    public interface Callback {
        List getItems();

        void onItemClick(int position);

        void onLastItemShown();
    }

    private final Context context;
    private final ImageLoader imageLoader;
    private final Callback callback;

    public WallpaperGridAdapter(Context context, ImageLoader imageLoader, Callback callback) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        List items = callback.getItems();
        // A null list shows as an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return callback.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are. New cells get crop scaling and the fixed
        // thumbnail height.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_height)));
        }
        imageLoader.loadImage(((WallpaperOnlineItem) getItem(position)).getThumbUrl(), view);
        // A new listener is set on every bind, so a recycled cell reports the position it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(position);
            }
        });
        // Fires every time the last cell is bound, including when it is rebound after scrolling
        // back, not just the first time.
        if (position == getCount() - 1) {
            callback.onLastItemShown();
        }
        return view;
    }
}
