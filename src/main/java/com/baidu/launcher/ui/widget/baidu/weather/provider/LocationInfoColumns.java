/*
 * Holds the content URI that ForecastCacheHelper.cityList uses, and through it WeatherManager's
 * city names.
 */
package com.baidu.launcher.ui.widget.baidu.weather.provider;

import android.net.Uri;

/** The LocationInfo table of the weather provider. */
public final class LocationInfoColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.baidu.launcher.ui.widget.baidu.weather/LocationInfo");

    private LocationInfoColumns() {
    }
}
