/*
 * Backs the theme and wallpaper grids with a list of two-string tiles, picture source then title;
 * callers fill tiles through add or clear it directly and must call notifyDataSetChanged after.
 * getView reuses recycled tile views and hands the picture to one ImageLoader per adapter, which
 * shows the placeholder until the picture arrives.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.util.ImageLoader;

import java.util.ArrayList;

/** Grid tiles of the four tab lists: a picture (loaded by source) and a title. */
class TileAdapter extends BaseAdapter {
    final ArrayList<String[]> tiles = new ArrayList<String[]>();
    final ImageLoader imageLoader;
    private final Context context;

    TileAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(context);
        imageLoader.setLoadingImage(R.drawable.wallpaper_default_preview);
    }

    void add(String imageSource, String title) {
        tiles.add(new String[] {imageSource, title});
    }

    @Override
    public int getCount() {
        return tiles.size();
    }

    @Override
    public Object getItem(int position) {
        return tiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.theme_grid_item, parent, false);
        // loadImage tags the view with the new source, so a late picture for a recycled view's
        // former tile is not shown over this one.
        imageLoader.loadImage(tiles.get(position)[0], (ImageView) v.findViewById(R.id.tile_image));
        ((TextView) v.findViewById(R.id.tile_title)).setText(tiles.get(position)[1]);
        return v;
    }
}
