/*
 * An ArrayAdapter over CityItem objects whose getView builds each grid cell by hand instead of
 * using the superclass's text binding.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.widget.baidu.weather.model.CityItem;

import java.util.List;

/** The grid of popular cities: a cell shows the name and carries the city as its tag. */
class PopularCityAdapter extends ArrayAdapter<CityItem> {

    PopularCityAdapter(Context context, int resource, List<CityItem> cities) {
        super(context, resource, cities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; otherwise search_city_list_item is inflated. Its
        // root must be a TextView, or the cast fails.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.search_city_list_item, parent, false));
        CityItem city = getItem(position);
        view.setText(city.name);
        // A new tag replaces any tag left on a recycled cell, so the tag always matches the text
        // just set.
        view.setTag(new LocationTag(city.name, city.code));
        return view;
    }
}
