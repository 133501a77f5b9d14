/*
 * Runnable that hands a position to the service's updateCurrentForecast; the constructor takes
 * latitude first, while the call passes longitude first.
 */
package com.baidu.launcher.ui.widget.baidu.weather.service.impl;

/** Updates the forecast of the city at a position (which broadcasts the result). */
class CurrentLocationTask implements Runnable {
    private final UpdateService service;
    private final double latitude;
    private final double longitude;

    CurrentLocationTask(UpdateService service, double latitude, double longitude) {
        this.service = service;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        service.updateCurrentForecast(longitude, latitude);
    }
}
