/*
 * Thin ContentResolver wrapper bound at creation to one provider URI; the three factories pick the
 * forecast, PM2.5 or city table, and every method reads or writes rows of that table, turning
 * cursors into lists of ContentValues.
 */
package com.baidu.launcher.ui.widget.baidu.weather.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.baidu.launcher.ui.widget.baidu.weather.provider.ForecastInfoColumns;
import com.baidu.launcher.ui.widget.baidu.weather.provider.LocationInfoColumns;
import com.baidu.launcher.ui.widget.baidu.weather.provider.PmInfoColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of the weather provider: the cached forecasts and PM2.5 figures, keyed by location
 * code, and the city list (cityList).
 */
public class ForecastCacheHelper {
    private final ContentResolver resolver;
    private final Uri uri;

    /**
     * Private, so a helper always comes from a factory and so always has one of the three table
     * URIs.
     */
    private ForecastCacheHelper(Context context, Uri uri) {
        resolver = context.getContentResolver();
        this.uri = uri;
    }

    public static ForecastCacheHelper forecastCache(Context context) {
        return new ForecastCacheHelper(context, ForecastInfoColumns.CONTENT_URI);
    }

    public static ForecastCacheHelper pmCache(Context context) {
        return new ForecastCacheHelper(context, PmInfoColumns.CONTENT_URI);
    }

    /** The city list. */
    public static ForecastCacheHelper cityList(Context context) {
        return new ForecastCacheHelper(context, LocationInfoColumns.CONTENT_URI);
    }

    /** The row of this location, or null. */
    public ContentValues query(String locationCode) {
        // Matches on the locationCode column with the code as a bound argument; when several rows
        // share a code, the first one returned wins.
        List<ContentValues> rows = values(resolver.query(uri, null, "locationCode=?",
                new String[] {locationCode}, null));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean update(ContentValues values, String locationCode) {
        // True when the provider reports at least one changed row; zero rows, as when the code has
        // no row yet, gives false.
        return resolver.update(uri, values, "locationCode=?", new String[] {locationCode}) > 0;
    }

    public boolean insert(ContentValues values) {
        return resolver.insert(uri, values) != null;
    }

    public List<ContentValues> queryValues(String where) {
        return values(queryCursor(where, null));
    }

    public Cursor queryCursor(String where, String order) {
        // An empty or null order becomes null, leaving the row order to the provider; the caller
        // owns the returned cursor and must close it.
        return resolver.query(uri, null, where, null, order == null || order.length() == 0 ? null : order);
    }

    /**
     * A null cursor gives an empty list; otherwise every row is copied and the cursor is closed
     * here, so callers of query and queryValues never close it themselves.
     */
    private static List<ContentValues> values(Cursor c) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        if (c != null) {
            while (c.moveToNext()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, cv);
                rows.add(cv);
            }
            c.close();
        }
        return rows;
    }
}
