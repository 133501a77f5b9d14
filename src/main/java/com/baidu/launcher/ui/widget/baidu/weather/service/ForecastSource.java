/*
 * Implemented over HTTP by ForecastSourceImpl, where network, HTTP status and JSON failures all
 * come back as null.
 */
package com.baidu.launcher.ui.widget.baidu.weather.service;

import com.baidu.launcher.ui.widget.baidu.weather.model.ForecastResult;
import com.baidu.launcher.ui.widget.baidu.weather.model.PmResult;

/** Where the weather comes from; null when it cannot be had. */
public interface ForecastSource {
    ForecastResult getCurrent(double longitude, double latitude);

    ForecastResult getByLocationCode(String locationCode);

    PmResult getPm(String locationCode);
}
