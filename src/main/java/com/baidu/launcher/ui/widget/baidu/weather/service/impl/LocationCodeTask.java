/*
 * A Runnable that carries one city request. run() asks UpdateService to update that city's
 * forecast, then broadcasts the city code with the success flag that the update returned.
 */
package com.baidu.launcher.ui.widget.baidu.weather.service.impl;

/** Updates the forecast of a city and broadcasts the result. */
class LocationCodeTask implements Runnable {
    private final UpdateService service;
    private final String locationCode;
    private final boolean forceUpdate;

    LocationCodeTask(UpdateService service, String locationCode, boolean forceUpdate) {
        this.service = service;
        this.locationCode = locationCode;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void run() {
        // The broadcast has to come after the update, because it reports this call's result;
        // forceUpdate is passed on unchanged.
        boolean result = service.updateForecast(locationCode, forceUpdate);
        service.sendCityBroadcast(locationCode, result);
    }
}
