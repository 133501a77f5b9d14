/*
 * Builds the content URIs through which the app list table of LauncherProvider is reached: the
 * whole table, the table joined with preset apps, and single rows.
 */
package com.baidu.launcher.data;

import android.net.Uri;

/**
 * The app list table: installed apps (itemType 10) and app-list folders (11) with their order,
 * visibility and click count; preset rows (isPreset 1) point at their preset app by presetID.
 */
public class AllAppList {

    public static final Uri CONTENT_URI = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/"
            + LauncherProvider.TABLE_APPS);

    /** The app list joined with each row's preset app, aliased "strategy" for its strategy_key. */
    public static final Uri CONTENT_URI_WITH_STRATEGY = Uri.parse("content://"
            + LauncherProvider.AUTHORITY + "/" + LauncherProvider.APPS_WITH_STRATEGY);

    /**
     * The row id goes in the path and notify in the query, e.g. id 5 with false gives
     * .../allapplist/5?notify=false; the provider skips notifying observers only for the exact
     * string false.
     */
    public static Uri getContentUri(long id, boolean notify) {
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(id))
                .appendQueryParameter("notify", String.valueOf(notify)).build();
    }
}
