/*
 * Callbacks that WeatherManager makes in answer to its own requests and to broadcasts;
 * WeatherListener adds the clock callbacks on top.
 */
package com.baidu.launcher.ui.widget.baidu.weather.manager;

import com.baidu.launcher.ui.widget.baidu.weather.model.CityItem;
import com.baidu.launcher.ui.widget.baidu.weather.model.ForecastResult;
import com.baidu.launcher.ui.widget.baidu.weather.model.PmResult;

/** Told by WeatherManager what happens to the weather of the current city. */
public interface WeatherObserver {
    /** A fresh forecast arrived. */
    void onWeatherChanged(CityItem city, ForecastResult result);

    /** The last stored forecast, shown until a fresh one arrives. */
    void onWeatherRestored(CityItem city, ForecastResult result);

    /**
     * Sent only when the PM2.5 cache holds a row for the code; result.errorNo is then 1000.
     */
    void onPMDataChanged(CityItem city, PmResult result);

    /** An update failed; action is the service's end broadcast. */
    void onError(CityItem city, String action);

    /** The user picked another city; locationCode is its code. */
    void onLocationChanged(CityItem city, String locationCode);

    /**
     * Always followed by exactly one of onAutoLocationSuccess or onAutoLocationFail.
     */
    void onAutoLocationStart();

    void onAutoLocationSuccess();

    void onAutoLocationFail();

    /**
     * Called only when a connectivity change leaves the network available.
     */
    void onNetworkConnected();
}
