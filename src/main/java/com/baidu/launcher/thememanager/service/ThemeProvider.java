/*
 * Keeps local themes in one SQLite table and serves it through the ContentProvider calls. Every
 * operation ignores the URI path and works on the whole table with the caller's selection, so
 * filtering by id is the caller's job. Queries register for change notification on their URI.
 * Insert and delete notify that URI, so cursors watching it learn that the data changed.
 */
package com.baidu.launcher.thememanager.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.baidu.launcher.thememanager.util.ThemeConstants;

/**
 * The local theme table behind {@link ThemeConstants#THEME_URI}: _id, key (the file name, or
 * "default"), title, path (the theme file) and type (below 3 built in).
 */
public class ThemeProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper opens the database on the first getReadableDatabase or getWritableDatabase
        // call. onCreate builds the table only when the database file is first created, at version
        // 1.
        helper = new SQLiteOpenHelper(getContext(), "themes.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE themes (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT,"
                        + " title TEXT, path TEXT, type INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI does not narrow the query; only projection, selection, args and sortOrder shape
        // the result.
        Cursor c = helper.getReadableDatabase().query("themes", projection, selection, args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert("themes", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row id is appended to the given URI; for id 7 the result ends in /7.
        // SQLiteDatabase.insert returns -1 on failure, and that value is appended as is.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = helper.getWritableDatabase().delete("themes", selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return helper.getWritableDatabase().update("themes", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Always reports a directory MIME type, even for a URI that names one row.
        return "vnd.android.cursor.dir/vnd.baidu.theme";
    }
}
