/*
 * Picks which UpdateRequest fields apply: the position for TYPE_CURRENT, the location code
 * otherwise.
 */
package com.baidu.launcher.ui.widget.baidu.weather.model;

/** What an update request asks for: weather here, weather of a city, PM2.5 of a city. */
public enum RequestType {
    TYPE_CURRENT, TYPE_LOCATION_CODE, TYPE_UPDATE_PM
}
