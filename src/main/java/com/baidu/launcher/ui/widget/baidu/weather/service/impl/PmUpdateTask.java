/*
 * A Runnable that holds one city code until run() passes it to UpdateService.updatePm; the task
 * keeps no result of its own.
 */
package com.baidu.launcher.ui.widget.baidu.weather.service.impl;

/** Updates the PM2.5 figure of a city (which broadcasts the result). */
class PmUpdateTask implements Runnable {
    private final UpdateService service;
    private final String locationCode;

    PmUpdateTask(UpdateService service, String locationCode) {
        this.service = service;
        this.locationCode = locationCode;
    }

    @Override
    public void run() {
        service.updatePm(locationCode);
    }
}
