/*
 * Callback pair fed by ClockManager's tell, which always calls onTimeChanged before onDateChanged
 * for the same instant.
 */
package com.baidu.launcher.ui.widget.baidu.weather.manager;

import java.util.Date;

/** A weather widget: told of the weather and, by ClockManager, of the time and date. */
public interface WeatherListener extends WeatherObserver {
    /** amPm is null on a 24-hour clock; hour is then 0-23, else 1-12. */
    void onTimeChanged(int hour, int minute, String amPm);

    void onDateChanged(Date today);
}
