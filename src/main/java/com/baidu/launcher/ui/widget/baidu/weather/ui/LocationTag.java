/*
 * An immutable name and code pair. The city adapters set it as each row's or cell's view tag, so
 * the chosen city can be read back from the view itself.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

/** The city a row of the city screen stands for. */
class LocationTag {
    private final String locationName;
    private final String locationCode;

    LocationTag(String locationName, String locationCode) {
        this.locationName = locationName;
        this.locationCode = locationCode;
    }

    String getLocationName() {
        return locationName;
    }

    String getLocationCode() {
        return locationCode;
    }
}
