/*
 * Plain holder; the constructor leaves localName null, and WeatherManager fills it from the city
 * list or from name.
 */
package com.baidu.launcher.ui.widget.baidu.weather.model;

/** A city: its name, its name in the local language and its location code. */
public class CityItem {
    public String name;
    public String localName;
    public String code;

    public CityItem(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
