/*
 * SQLiteOpenHelper defining the weather tables: onCreate makes five tables and fills the city list
 * from a raw resource in one transaction, and onUpgrade drops all of them and recreates them, so
 * every upgrade clears the cached forecasts, PM2.5 figures and widget rows.
 */
package com.baidu.launcher.ui.widget.baidu.weather.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.launcher.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The weather database: widgets, cached forecasts and PM2.5 figures by location code, and the
 * city list (LocationInfo, PMLocation), which is filled from res/raw/cities when created.
 */
class WeatherDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    WeatherDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per widget id, mapping it to a location code; the primary key keeps each widget
        // to one row.
        db.execSQL("CREATE TABLE WidgetInfo (widgetId INTEGER PRIMARY KEY, locationCode TEXT)");
        db.execSQL("CREATE TABLE ForecastInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, locationCode TEXT,"
                + " locationName TEXT, currentTemp INTEGER, updateTime TEXT, validStart INTEGER, days TEXT)");
        // UNIQUE on locationCode makes a repeated code in the resource fail to insert, so the
        // first line for a code stays.
        db.execSQL("CREATE TABLE LocationInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, locationCode TEXT UNIQUE, locationName TEXT,"
                + " locationNameEn TEXT, locationNamePinYin TEXT, locationNameInitials TEXT)");
        db.execSQL("CREATE TABLE PMInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, locationCode TEXT,"
                + " pm25 INTEGER, quality TEXT, validStart INTEGER)");
        // Holds the codes whose resource line has 1 as its sixth field; the key drops repeats.
        db.execSQL("CREATE TABLE PMLocation (locationCode TEXT PRIMARY KEY)");
        loadCities(db);
    }

    /** Each line of res/raw/cities: code, name, English name, pinyin, initials, has PM2.5 (0/1). */
    private void loadCities(SQLiteDatabase db) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.cities), "UTF-8"));
            String line;
            // One transaction covers the whole file: if reading fails partway,
            // setTransactionSuccessful is never reached and endTransaction rolls back every row,
            // so the list loads all or nothing.
            db.beginTransaction();
            while ((line = in.readLine()) != null) {
                // split drops trailing empty fields, so a line like "a,b,c,d,e," gives five fields
                // and is skipped below; fields past the sixth are ignored.
                String[] f = line.split(",");
                if (f.length < 6) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("locationCode", f[0]);
                cv.put("locationName", f[1]);
                cv.put("locationNameEn", f[2]);
                cv.put("locationNamePinYin", f[3]);
                cv.put("locationNameInitials", f[4]);
                // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so
                // a duplicate code does not stop the load.
                db.insert("LocationInfo", null, cv);
                if ("1".equals(f[5])) {
                    cv = new ContentValues();
                    cv.put("locationCode", f[0]);
                    db.insert("PMLocation", null, cv);
                }
            }
            db.setTransactionSuccessful();
            in.close();
        } catch (IOException e) {
            // no city list: the search finds nothing
        } finally {
            // Guarded because the failure may come before beginTransaction, while opening the
            // reader.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Everything is dropped whatever oldVersion is, then rebuilt by onCreate.
        for (String table : new String[] {"WidgetInfo", "ForecastInfo", "LocationInfo", "PMInfo", "PMLocation"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
