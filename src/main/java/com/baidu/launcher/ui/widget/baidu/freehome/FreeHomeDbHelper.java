/*
 * Keeps free-home cells in one SQLite table, one row per cell, with widgetId linking rows to their
 * widget. createCells lays out unsaved cells from a template's places through FreeHomeManager.
 * saveCells inserts them and records their row ids. updateCell later rewrites only the intent
 * column. queryCells rebuilds the cells, and deleteCells drops all of a widget's rows.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.launcher.config.DebugLog;

import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Stores the cells of every free-home widget, keyed by the widget's item id.
 */
public class FreeHomeDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "cells";
    /**
     * One shared helper per process; getInstance creates it lazily under the class lock.
     */
    private static FreeHomeDbHelper instance;
    private final Context context;

    private FreeHomeDbHelper(Context context) {
        super(context, "freehome.db", null, 1);
        this.context = context;
    }

    public static synchronized FreeHomeDbHelper getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from holding on to an activity.
            instance = new FreeHomeDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The intent column holds Intent.toUri(0) text or NULL for an empty cell.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, widgetId INTEGER,"
                + " xRatio REAL, yRatio REAL, size INTEGER, intent TEXT, background TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** New, empty cells of a widget laid out as the template says; not saved yet. */
    public ArrayList createCells(FreeHomeTemplate template, long widgetId) {
        // Cells follow the order of the template's places, so saved row ids rise in that order.
        ArrayList cells = new ArrayList();
        for (float[] place : FreeHomeManager.getInstance(context).getCellPlaces(template.name)) {
            FreeHomeCell cell = new FreeHomeCell();
            cell.widgetId = widgetId;
            cell.xRatio = place[0];
            cell.yRatio = place[1];
            // The size is truncated to an int; a place size of 48.7 becomes 48 dp.
            cell.size = (int) place[2];
            cell.background = template.background;
            cells.add(cell);
        }
        return cells;
    }

    public void saveCells(Context context, ArrayList cells) {
        SQLiteDatabase db = getWritableDatabase();
        for (Object o : cells) {
            FreeHomeCell cell = (FreeHomeCell) o;
            // toValues gives only the intent column; the layout columns are added here, because
            // only inserts write them.
            ContentValues values = toValues(cell);
            values.put("widgetId", cell.widgetId);
            values.put("xRatio", cell.xRatio);
            values.put("yRatio", cell.yRatio);
            values.put("size", cell.size);
            values.put("background", cell.background);
            // SQLite insert returns the new row id, or -1 if the insert fails.
            cell.id = db.insert(TABLE, null, values);
        }
    }

    /** Saves the cell's app (or its emptiness). */
    public void updateCell(Context context, FreeHomeCell cell) {
        // Only the intent column changes; position, size and background stay as inserted.
        getWritableDatabase().update(TABLE, toValues(cell), "_id=?",
                new String[] { String.valueOf(cell.id) });
    }

    public void deleteCells(Context context, long widgetId) {
        // Deletes every cell of the widget at once.
        getWritableDatabase().delete(TABLE, "widgetId=?", new String[] { String.valueOf(widgetId) });
    }

    /** The stored cells of a widget, in the order they were created. */
    public ArrayList queryCells(long widgetId) {
        ArrayList cells = new ArrayList();
        Cursor c = getReadableDatabase().query(TABLE, null, "widgetId=?",
                new String[] { String.valueOf(widgetId) }, null, null, "_id");
        try {
            while (c.moveToNext()) {
                FreeHomeCell cell = new FreeHomeCell();
                cell.id = c.getLong(c.getColumnIndex("_id"));
                cell.widgetId = widgetId;
                cell.xRatio = c.getFloat(c.getColumnIndex("xRatio"));
                cell.yRatio = c.getFloat(c.getColumnIndex("yRatio"));
                cell.size = c.getInt(c.getColumnIndex("size"));
                cell.background = c.getString(c.getColumnIndex("background"));
                // A NULL intent leaves the cell empty. An unparsable one is logged and also leaves
                // the cell empty rather than dropping it.
                String uri = c.getString(c.getColumnIndex("intent"));
                if (uri != null) {
                    try {
                        cell.intent = Intent.parseUri(uri, 0);
                    } catch (URISyntaxException e) {
                        DebugLog.exception("FreeHomeDbHelper", "bad intent " + uri, e);
                    }
                }
                cells.add(cell);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            c.close();
        }
        return cells;
    }

    private static ContentValues toValues(FreeHomeCell cell) {
        ContentValues values = new ContentValues();
        // toUri(0) is the format queryCells reads back with Intent.parseUri(uri, 0).
        values.put("intent", cell.intent == null ? null : cell.intent.toUri(0));
        return values;
    }
}
