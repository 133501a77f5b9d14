/*
 * Lists the wallpaper categories from a string-array resource and opens the online wallpaper list
 * for a tapped one.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.launcher.R;

/** The store's wallpaper categories; a tap opens the category's wallpapers. */
public class WallpaperOnlineFragment extends Fragment implements AdapterView.OnItemClickListener {
    private String[] categories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onItemClick maps the tapped row back to its string; rows and
        // array share indexes through the ArrayAdapter.
        categories = getResources().getStringArray(R.array.wallpaper_categories);
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, categories));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent intent = new Intent(getActivity(), WallpaperListOnlineActivity.class);
        // The category is passed as its displayed string, not as an index.
        intent.putExtra("currentCategory", categories[pos]);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_right_in, R.anim.enter_left_out);
    }
}
