/*
 * Holds the content URI of the table that maps widget ids to location codes.
 */
package com.baidu.launcher.ui.widget.baidu.weather.provider;

import android.net.Uri;

/** The WidgetInfo table of the weather provider. */
public final class WidgetInfoColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.baidu.launcher.ui.widget.baidu.weather/WidgetInfo");

    private WidgetInfoColumns() {
    }
}
