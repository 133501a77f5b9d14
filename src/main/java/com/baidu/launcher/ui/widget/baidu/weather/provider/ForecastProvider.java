/*
 * Exposes the weather widget's SQLite tables (WidgetInfo, ForecastInfo, LocationInfo, PMInfo,
 * PMLocation) through content URIs under one authority. A static UriMatcher maps each table path,
 * and each path with a trailing numeric segment, to an integer code. Every method switches on that
 * code to pick the table, and for single-row codes it builds a WHERE clause from the second path
 * segment. The database helper is created once in onCreate and must exist before any other call.
 * Writes that change rows notify observers of the URI so that open cursors can refresh.
 */
package com.baidu.launcher.ui.widget.baidu.weather.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.baidu.launcher.ui.widget.baidu.weather.util.Logger;

public class ForecastProvider extends ContentProvider {
    static Logger logger = Logger.getLogger(ForecastProvider.class.getName());

    /**
     * Match codes: the hundreds digit groups a table, and the last digit separates whole-table (1)
     * from single-row (2) URIs. The values only need to be distinct.
     */
    private static final int CITYWIDGETINFO_ALL = 101;
    private static final int CITYWIDGETINFO_ONE = 102;
    private static final int CITYFORECASTINFO_ALL = 201;
    private static final int CITYFORECASTINFO_ONE = 202;
    private static final int LOCATIONINFO_ALL_ID = 301;
    private static final int LOCATIONINFO_ONE_ID = 302;

    private static final int PMINFO_ALL_ID = 401;
    private static final int PMINFO_ONE_ID = 402;
    
	private static final int PMLOCATION_ALL_ID = 501;
    private static final int PMLOCATION_ONE_ID = 502;
    
    
    /**
     * NO_MATCH is returned for any URI not registered below, which sends every method to its
     * default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // The # wildcard accepts only a numeric segment, so the single-row handlers can assume
        // path segment 1 is all digits; for example WidgetInfo/12 gives segment "12".
        uriMatcher.addURI("com.baidu.launcher.ui.widget.baidu.weather",
                "WidgetInfo", CITYWIDGETINFO_ALL);
        uriMatcher.addURI("com.baidu.launcher.ui.widget.baidu.weather",
                "WidgetInfo/#", CITYWIDGETINFO_ONE);
        uriMatcher.addURI("com.baidu.launcher.ui.widget.baidu.weather",
                "ForecastInfo", CITYFORECASTINFO_ALL);
        uriMatcher.addURI("com.baidu.launcher.ui.widget.baidu.weather",
                "ForecastInfo/#", CITYFORECASTINFO_ONE);
        uriMatcher.addURI("com.baidu.launcher.ui.widget.baidu.weather",
                "LocationInfo", LOCATIONINFO_ALL_ID);
        uriMatcher.addURI("com.baidu.launcher.ui.widget.baidu.weather",
                "LocationInfo/#", LOCATIONINFO_ONE_ID);
        
        uriMatcher.addURI("com.baidu.launcher.ui.widget.baidu.weather",
                "PMInfo", PMINFO_ALL_ID);
        uriMatcher.addURI("com.baidu.launcher.ui.widget.baidu.weather",
                "PMInfo/#", PMINFO_ONE_ID);


        //处理PmLocations表
        uriMatcher.addURI("com.baidu.launcher.ui.widget.baidu.weather",
        				"PMLocation", PMLOCATION_ALL_ID);
        uriMatcher.addURI("com.baidu.launcher.ui.widget.baidu.weather",
        				"PMLocation/#", PMLOCATION_ONE_ID);
    }

    /**
     * Set in onCreate; every other method dereferences it without a null check.
     */
    private WeatherDatabaseHelper dbHelper;

    /**
     * Deletes from the table chosen by the URI and returns the row count. Whole-table URIs pass
     * the caller's selection through, while single-row URIs ignore it and match only the id from
     * the path. An unmatched URI deletes nothing and returns 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        logger.debug("delete() with uri = " + uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        switch (uriMatcher.match(uri)) {
        case CITYWIDGETINFO_ALL:
            count = db.delete("WidgetInfo", selection,
                    selectionArgs);
            break;
        case CITYWIDGETINFO_ONE:
            // Segment 0 is the table name and segment 1 the id; parseLong turns "12" into the
            // clause widgetId=12.
            String widgetIdSegment = uri.getPathSegments().get(1);
            count = db.delete("WidgetInfo",
                    "widgetId="
                            + Long.parseLong(widgetIdSegment), null);
            break;
        case CITYFORECASTINFO_ALL:
            count = db.delete("ForecastInfo", selection,
                    selectionArgs);
            break;
        case CITYFORECASTINFO_ONE:
            String cityForecastIdSegment = uri.getPathSegments().get(1);
            count = db.delete("ForecastInfo",
                    "_id="
                            + Long.parseLong(cityForecastIdSegment), null);
            break;
        case LOCATIONINFO_ALL_ID:
            count = db.delete("LocationInfo", selection,
                    selectionArgs);
            break;
        case LOCATIONINFO_ONE_ID:
            // Here the segment is concatenated as-is, so LocationInfo/101010100 becomes
            // locationCode=101010100, written unquoted into the clause.
            String locationCityId = uri.getPathSegments().get(1);
            count = db.delete("LocationInfo",
                    "locationCode="
                            + locationCityId, null);
            break;
        case PMINFO_ALL_ID:
        	count = db.delete("PMInfo", selection, selectionArgs);
        	break;
        case PMINFO_ONE_ID:
        	String pmLocationCodeId = uri.getPathSegments().get(1);
        	count = db.delete("PMInfo", 
        			"locationCode="+pmLocationCodeId,null);
        	break;
        default:
            break;
        }

        // Observers are told only when rows actually went away, so a delete that matched nothing
        // triggers no refresh.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Returns dir MIME types for table URIs and item types for single-row URIs. Any other code,
     * including the PMInfo and PMLocation ones, yields null.
     */
    @Override
    public String getType(Uri uri) {
        String contentType = null;

        switch (uriMatcher.match(uri)) {
        case CITYWIDGETINFO_ALL:
            contentType = "vnd.android.cursor.dir/WidgetInfo";
            break;
        case CITYWIDGETINFO_ONE:
            contentType = "vnd.android.cursor.item/WidgetInfo";
            break;
        case CITYFORECASTINFO_ALL:
            contentType = "vnd.android.cursor.dir/ForecastInfo";
            break;

        case CITYFORECASTINFO_ONE:
            contentType = "vnd.android.cursor.item/ForecastInfo";
            break;
        case LOCATIONINFO_ALL_ID:
            contentType = "vnd.android.cursor.dir/LocationInfo";
            break;
        case LOCATIONINFO_ONE_ID:
            contentType = "vnd.android.cursor.item/LocationInfo";
            break;
        default:
            break;
        }

        return contentType;
    }
    
    /**
     * Inserts only through whole-table URIs; single-row and unmatched URIs return null without
     * touching the database. On success the new row id is appended to the table's content URI, so
     * id 5 gives .../ForecastInfo/5, and that item URI is both returned and notified.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        logger.debug("insert() with uri = " + uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Uri newUri = null;
        long id = -1;

        switch (uriMatcher.match(uri)) {
        case CITYWIDGETINFO_ALL:
            // The nullColumnHack column lets an empty ContentValues still insert a row with that
            // column null. insert returns -1 on failure, which leaves newUri null and skips the
            // notification.
            id = db.insert("WidgetInfo",
                    "widgetId", initialValues);
            if (id != -1) {
                newUri = ContentUris.withAppendedId(
                        WidgetInfoColumns.CONTENT_URI, id);
            }
            break;
        case CITYFORECASTINFO_ALL:
            id = db.insert("ForecastInfo",
                    "locationCode",
                    initialValues);
            if (id != -1) {
                newUri = ContentUris.withAppendedId(
                        ForecastInfoColumns.CONTENT_URI, id);
            }
            break;
        case LOCATIONINFO_ALL_ID:
            id = db.insert("LocationInfo",
                    "locationCode",
                    initialValues);
            if (id != -1) {
                newUri = ContentUris.withAppendedId(
                        LocationInfoColumns.CONTENT_URI, id);
            }
            break;
        case PMINFO_ALL_ID:
        	id = db.insert("PMInfo",
        			"locationCode",
        			initialValues);
        	if (id != -1) {
        		newUri = ContentUris.withAppendedId(
        				PmInfoColumns.CONTENT_URI, id);
        	}
        default:
            break;
        }

        if (newUri != null) {
            getContext().getContentResolver().notifyChange(newUri, null);
        }

        return newUri;
    }

    /**
     * Only builds the helper for forecasts.db at schema version 5; the database itself is opened
     * by the first get*Database call in the other methods. Returning true marks the provider as
     * loaded.
     */
    @Override
	public boolean onCreate() {
		dbHelper = new WeatherDatabaseHelper(getContext(),
                "forecasts.db", null,
                5);

        return true;
	}

    /**
     * Sets the matched table on a SQLiteQueryBuilder. For single-row URIs, appendWhere adds the
     * path condition, which the builder ANDs with the caller's selection; for example
     * ForecastInfo/7 with selection city=? yields (_id=7) AND (city=?). Grouping and having are
     * passed as null. PMLocation has a branch only here, so it is readable but not writable
     * through this provider.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, 
    		String[] selectionArgs, String sortOrder) {
        logger.debug("query() with uri = " + uri);
        // A readable database suffices because this method never writes.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
        case CITYWIDGETINFO_ALL:
            qb.setTables("WidgetInfo");
            break;
        case CITYWIDGETINFO_ONE:
            String widgetIdSegment = uri.getPathSegments().get(1);
            qb.setTables("WidgetInfo");
            qb.appendWhere("widgetId="
                    + widgetIdSegment);
            break;
        case CITYFORECASTINFO_ALL:
            qb.setTables("ForecastInfo");
            break;
        case CITYFORECASTINFO_ONE:
            String cityForecastIdSegment = uri.getPathSegments().get(1);
            qb.setTables("ForecastInfo");
            qb.appendWhere("_id="
                    + cityForecastIdSegment);
            break;
        case LOCATIONINFO_ALL_ID:
            qb.setTables("LocationInfo");
            break;
        case LOCATIONINFO_ONE_ID:
            String locationIdSegment = uri.getPathSegments().get(1);
            qb.setTables("LocationInfo");
            qb.appendWhere("locationCode="
                    + locationIdSegment);
            break;
        case PMINFO_ALL_ID:
        	qb.setTables("PMInfo");
        	break;
        case PMINFO_ONE_ID:
        	String pmLocationCodeId = uri.getPathSegments().get(1);
        	qb.setTables("PMInfo");
        	qb.appendWhere("locationCode="+pmLocationCodeId);
        	break;
        case PMLOCATION_ALL_ID:
        	qb.setTables("PMLocation");
        	break;
        case PMLOCATION_ONE_ID:
        	String locationIdPm = uri.getPathSegments().get(1);
        	qb.setTables("PMLocation");
        	qb.appendWhere("locationCode="+locationIdPm);
        default:
            break;
        }
        return qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
    }

    /**
     * Mirrors delete: whole-table URIs use the caller's selection, and single-row URIs replace it
     * with a clause built from the path segment. count starts at -1, so an unmatched URI returns
     * -1 rather than 0 and sends no notification.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        logger.debug("update() with uri = " + uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = -1;

        switch (uriMatcher.match(uri)) {
        case CITYWIDGETINFO_ALL:
            count = db.update("WidgetInfo", values, selection,
                    selectionArgs);
            break;
        case CITYWIDGETINFO_ONE:
            count = db.update(
                    "WidgetInfo",
                    values,
                    "widgetId"
                            + "="
                            + Long.parseLong(uri.getPathSegments().get(1)),
                    null);
            break;
        case CITYFORECASTINFO_ALL:
            count = db.update("ForecastInfo", values,
                    selection, selectionArgs);
            break;
        case CITYFORECASTINFO_ONE:
            count = db.update(
                    "ForecastInfo",
                    values,
                    "_id="
                            + Long.parseLong(uri.getPathSegments().get(1)),
                    null);
            break;
        case LOCATIONINFO_ALL_ID:
            count = db.update("LocationInfo", values,
                    selection, selectionArgs);
            break;
        case LOCATIONINFO_ONE_ID:
            count = db.update(
                    "LocationInfo",
                    values,
                    "locationCode="
                            + uri.getPathSegments().get(1), null);
            break;
        case PMINFO_ALL_ID:
        	count = db.update("PMInfo", values, selection, selectionArgs);
        	break;
        case PMINFO_ONE_ID:
        	count = db.update("PMInfo", 
        			values,
        			"locationCode="+
        	uri.getPathSegments().get(1),
        	null);
        	break;
        default:
        }

        // Notification fires only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }
}
