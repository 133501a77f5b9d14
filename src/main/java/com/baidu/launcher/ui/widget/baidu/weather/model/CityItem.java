package com.baidu.launcher.ui.widget.baidu.weather.model;

/** A city: its name and location code. */
public class CityItem {
    public String name;
    public String code;

    public CityItem(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
