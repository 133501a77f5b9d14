/*
 * Has no setters, so it is fixed once built; the position constructor always gives TYPE_CURRENT
 * with no code, while the code constructors take any type and leave longitude and latitude at 0.
 */
package com.baidu.launcher.ui.widget.baidu.weather.model;

/** A queued request of the weather update service. */
public class UpdateRequest {
    private final RequestType type;
    private String locationCode;
    private boolean forceUpdate;
    private double longitude;
    private double latitude;

    /** The weather at a position. */
    public UpdateRequest(double longitude, double latitude, boolean forceUpdate) {
        type = RequestType.TYPE_CURRENT;
        this.longitude = longitude;
        this.latitude = latitude;
        this.forceUpdate = forceUpdate;
    }

    /**
     * The type is taken as given, so a TYPE_CURRENT built here carries no position, only (0, 0).
     */
    public UpdateRequest(String locationCode, boolean forceUpdate, RequestType type) {
        this.type = type;
        this.locationCode = locationCode;
        this.forceUpdate = forceUpdate;
    }

    public UpdateRequest(String locationCode, RequestType type) {
        this(locationCode, false, type);
    }

    public RequestType getType() {
        return type;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
