/*
 * Shows the device's wallpapers in a grid and opens the local detail screen for a tapped one. Each
 * resume reloads the list and rebuilds the tiles from it in the same order, so the tap index picks
 * the matching item.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.model.WallpaperLocalItem;

import java.util.ArrayList;

/** The wallpapers on the device; a tap opens them at that one. */
public class WallpaperLocalFragment extends Fragment implements AdapterView.OnItemClickListener {
    private TileAdapter adapter;
    private final ArrayList<WallpaperLocalItem> items = new ArrayList<WallpaperLocalItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.theme_grid, container, false);
        adapter = new TileAdapter(getActivity());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onResume() {
        super.onResume();
        items.clear();
        items.addAll(WallpaperLocalItem.loadAll(getActivity()));
        adapter.tiles.clear();
        for (WallpaperLocalItem item : items) {
            // The tile's title is the size with a KB suffix, e.g. 245 gives "245KB".
            adapter.add(item.getImageSource(), item.getSize() + "KB");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent intent = new Intent(getActivity(), WallpaperDetailLocalActivity.class);
        // The detail screen gets the wallpaper's path rather than its index.
        intent.putExtra("currentItem", items.get(pos).getPath());
        startActivity(intent);
        // Called after startActivity so the slide animation applies to the screen just started.
        getActivity().overridePendingTransition(R.anim.enter_right_in, R.anim.enter_left_out);
    }
}
