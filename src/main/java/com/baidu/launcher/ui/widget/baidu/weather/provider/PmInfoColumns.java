/*
 * Holds the content URI that ForecastCacheHelper.pmCache uses for cached PM2.5 figures.
 */
package com.baidu.launcher.ui.widget.baidu.weather.provider;

import android.net.Uri;

/** The PMInfo table of the weather provider. */
public final class PmInfoColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.baidu.launcher.ui.widget.baidu.weather/PMInfo");

    private PmInfoColumns() {
    }
}
