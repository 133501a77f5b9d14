/*
 * Holds the content URI through which ForecastCacheHelper.forecastCache reads and writes cached
 * forecasts.
 */
package com.baidu.launcher.ui.widget.baidu.weather.provider;

import android.net.Uri;

/** The ForecastInfo table of the weather provider. */
public final class ForecastInfoColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.baidu.launcher.ui.widget.baidu.weather/ForecastInfo");

    private ForecastInfoColumns() {
    }
}
