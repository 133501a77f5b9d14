/*
 * Builds the URIs of the home items table: the whole table for inserts and queries, and row URIs
 * for updates and deletes.
 */
package com.baidu.launcher.data;

import android.net.Uri;

/**
 * The home items table: shortcuts, folders and widgets on the desktop (container -100), in the
 * dock (-200) or in a folder (the folder's id).
 */
public class ItemsContract {

    public static final Uri CONTENT_URI = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/"
            + LauncherProvider.TABLE_ITEMS);

    /** The URI of one row; with notify false, observers are not told of changes through it. */
    public static Uri getContentUri(long id, boolean notify) {
        // E.g. id 7 with notify true gives .../items/7?notify=true, and LauncherProvider reads the
        // 7 as the row id.
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(id))
                .appendQueryParameter("notify", String.valueOf(notify)).build();
    }
}
