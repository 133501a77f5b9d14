/*
 * A list adapter whose cells are CheckedTextViews named from the scroll_effect_list array. The
 * index of the checked cell is the effect type. choose writes the type to the shared
 * LauncherConfig field and to the preferences, then rebinds the cells so the check mark moves.
 */
package com.baidu.launcher.ui.effect;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.baidu.launcher.R;
import com.baidu.launcher.config.LauncherConfig;

/**
 * The page scroll effects, one checkable cell each, the current one checked. A tap on a cell makes
 * it the effect the workspace pages with, kept in the "scroll_type" setting.
 */
class EffectAdapter extends BaseAdapter {
    private final Context context;
    private final String[] names;
    /**
     * Index into names of the checked cell; setEffectType sets it without saving.
     */
    private int effectType;

    EffectAdapter(Context context) {
        this.context = context;
        names = context.getResources().getStringArray(R.array.scroll_effect_list);
    }

    void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused; a new cell is inflated only when none is given.
        CheckedTextView cell = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.effect_item, parent, false));
        cell.setText(names[position]);
        cell.setChecked(position == effectType);
        // Each bind sets a new listener, so a recycled cell reports its current position.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(position);
            }
        });
        return cell;
    }

    private void choose(int type) {
        effectType = type;
        // The static field updates the running workspace; commit writes the setting at once.
        LauncherConfig.effectType = type;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("scroll_type", type).commit();
        // Rebinding the cells moves the check mark to the chosen cell.
        notifyDataSetChanged();
    }
}
