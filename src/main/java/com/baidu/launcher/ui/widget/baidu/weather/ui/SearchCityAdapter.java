/*
 * A SimpleCursorAdapter whose bindView replaces the column mapping. Each row gets its text from
 * the locale's name column and a LocationTag built from that name and the locationCode column.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.baidu.launcher.ui.widget.baidu.weather.util.LocationUtil;

/** The cities found by the search: a row shows the name and carries the city as its tag. */
class SearchCityAdapter extends SimpleCursorAdapter {

    SearchCityAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getNameColumn picks locationNameEn or locationName by locale. getColumnIndexOrThrow
        // throws if the cursor lacks a column, so the query must select that column and
        // locationCode.
        String name = cursor.getString(cursor.getColumnIndexOrThrow(LocationUtil.getNameColumn()));
        ((TextView) view).setText(name);
        view.setTag(new LocationTag(name, cursor.getString(cursor.getColumnIndexOrThrow("locationCode"))));
    }
}
