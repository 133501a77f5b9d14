/*
 * Serves three SQLite tables through one ContentProvider, and a single helper creates them at
 * version 1. Every operation except insert passes its URI through target, which maps the first
 * path segment to a table or join and folds a row id into the selection. Writes notify observers
 * of the URI used only when rows changed and notify is not false, and query cursors watch the
 * requested URI, so they receive those notifications.
 */
package com.baidu.launcher.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The launcher's own SQLite store: home items ({@link ItemsContract}), the app list
 * ({@link AllAppList}) and the preset apps of the business settings. A URI names a table by its
 * first path segment, and a row by the id after it.
 */
public class LauncherProvider extends ContentProvider {

    public static final String AUTHORITY = "com.baidu.launcher.settings";

    static final String TABLE_ITEMS = "items";

    static final String TABLE_APPS = "allapplist";

    static final String TABLE_BUSINESS = "business";

    /** The app list joined with the preset app of each row, so its strategy key can be read. */
    static final String APPS_WITH_STRATEGY = "allapplist_strategy";

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /** Table, selection and arguments for a URI: a row id narrows the selection to that row. */
    private static Object[] target(Uri uri, String selection, String[] args) {
        // The first segment is used as the SQL table name as it stands; only the join name is
        // expanded.
        String table = uri.getPathSegments().get(0);
        if (APPS_WITH_STRATEGY.equals(table)) {
            // The preset app is joined under the alias strategy, so its key reads as
            // strategy.strategy_key; rows without a preset still appear, with nulls.
            table = "allapplist LEFT JOIN business AS strategy ON allapplist.presetID = strategy._id";
        }
        if (uri.getPathSegments().size() > 1) {
            // E.g. .../items/7 with selection container=? and args {-100} becomes _id=? AND
            // (container=?) with args {7, -100}; the row id is always the first argument.
            selection = selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
            String[] all = new String[args == null ? 1 : args.length + 1];
            all[0] = uri.getPathSegments().get(1);
            if (args != null) {
                System.arraycopy(args, 0, all, 1, args.length);
            }
            args = all;
        }
        return new Object[]{table, selection, args};
    }

    private void notifyChange(Uri uri) {
        // Only the exact string false turns notification off; a missing parameter means notify.
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Object[] t = target(uri, selection, selectionArgs);
        Cursor c = helper.getReadableDatabase().query((String) t[0], projection, (String) t[1],
                (String[]) t[2], null, null, sortOrder);
        // Lets the cursor receive change notifications for this URI, including those sent on its
        // row URIs.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert takes only the first segment as the table; it does not use a row id in the URI.
        long id = helper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null, and no
        // notification is sent.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        // E.g. an insert on .../items?notify=true that gets id 12 returns a URI with 12 appended
        // to the path, which ContentUris.parseId reads back.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object[] t = target(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().update((String) t[0], values, (String) t[1],
                (String[]) t[2]);
        // No notification when nothing matched, such as an unknown id.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] t = target(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().delete((String) t[0], (String) t[1], (String[]) t[2]);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String table = uri.getPathSegments().get(0);
        // Row URIs give an item type and table URIs a dir type, both ending in the first segment.
        return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + table;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The database file launcher.db is at version 1; onCreate runs only when the database
            // does not exist yet.
            super(context, "launcher.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Spans default to one cell, and the widget ids and businessId default to -1.
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                    + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
                    + " spanX INTEGER DEFAULT 1, spanY INTEGER DEFAULT 1, itemType INTEGER,"
                    + " appWidgetId INTEGER DEFAULT -1, widgetId INTEGER DEFAULT -1, icon BLOB,"
                    + " isShortcut INTEGER DEFAULT 0,"
                    + " status INTEGER DEFAULT 0, launchCount INTEGER DEFAULT 0,"
                    + " isPreset INTEGER DEFAULT 0, businessId INTEGER DEFAULT -1,"
                    + " locked INTEGER DEFAULT 0, useDefaultLayout INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE allapplist (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                    + " container INTEGER, itemType INTEGER, sort_index INTEGER,"
                    + " presetID INTEGER DEFAULT -1, visible INTEGER DEFAULT 1,"
                    + " isPreset INTEGER DEFAULT 0, clickCount INTEGER DEFAULT 0)");
            // strategy_key is the column that APPS_WITH_STRATEGY exposes for each app list row,
            // matched through presetID.
            db.execSQL("CREATE TABLE business (_id INTEGER PRIMARY KEY, package_name TEXT, icon BLOB,"
                    + " apk_url TEXT, description TEXT, strategy_key INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
