/*
 * Shows the device's themes as grid tiles and opens the detail screen for a tapped one. Every
 * resume rereads the themes on a background task, then on the main thread swaps the theme list and
 * the adapter's tiles together, so a tile's index always matches its ThemeInfo in themes when
 * onItemClick looks it up.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.model.ThemeInfo;
import com.baidu.launcher.thememanager.util.ThemeQuery;

import java.util.ArrayList;

/** The themes on the device (the built-in one and those in the theme folder); a tap opens one. */
public class ThemeLocalFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GridView grid;
    private TileAdapter adapter;
    private final ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
    /**
     * Index to scroll to after the next reload; set by setPosition or by the last tap, so
     * returning from the detail screen lands on the same tile.
     */
    private int position = -1;

    /** The theme to show first; -1 for the top. */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = (GridView) inflater.inflate(R.layout.theme_grid, container, false);
        adapter = new TileAdapter(getActivity());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    /** Reads the themes again. */
    void reload() {
        // The fragment can be detached when a broadcast calls reload; without an activity there is
        // no context to scan with.
        if (getActivity() == null) {
            return;
        }
        final android.content.Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, ArrayList<ThemeInfo>>() {
            @Override
            protected ArrayList<ThemeInfo> doInBackground(Void... v) {
                ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
                // scanThemes yields entries whose ids are then loaded one by one into full
                // ThemeInfo objects; the fragment's fields are not touched here since this runs
                // off the main thread.
                for (ThemeInfo t : ThemeQuery.scanThemes(context)) {
                    list.add(ThemeQuery.loadTheme(context, t.id));
                }
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<ThemeInfo> list) {
                themes.clear();
                themes.addAll(list);
                adapter.tiles.clear();
                for (ThemeInfo t : themes) {
                    adapter.add(t.previewUrl, t.getTitle());
                }
                adapter.notifyDataSetChanged();
                // An out-of-range index, such as one left from a longer list before a delete, is
                // ignored.
                if (position >= 0 && position < themes.size()) {
                    grid.setSelection(position);
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        position = pos;
        Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
        // The detail screen gets the theme's id and tab index 0.
        intent.putExtra("_id", themes.get(pos).id);
        intent.putExtra("fragment_index", 0);
        startActivity(intent);
    }
}
