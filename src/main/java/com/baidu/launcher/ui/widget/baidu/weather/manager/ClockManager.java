/*
 * Singleton that turns system time broadcasts into listener calls: start registers one receiver
 * for tick, time, zone and date changes, and on each broadcast tell computes the hour, minute,
 * AM/PM or 24-hour form and the date for every listener. addListener gives the current values at
 * once, even before start.
 */
package com.baidu.launcher.ui.widget.baidu.weather.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The widgets' clock: on each minute tick and on time, zone or date changes it tells its
 * listeners the time and the date.
 */
public class ClockManager {
    /**
     * Holds the application context, so the singleton keeps no caller's Activity.
     */
    private static ClockManager instance;
    private final Context context;
    private final ArrayList<WeatherListener> listeners = new ArrayList<WeatherListener>();
    private boolean started;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Iterates over a copy so a listener may remove itself during its callback without
            // breaking the loop.
            for (WeatherListener listener : new ArrayList<WeatherListener>(listeners)) {
                tell(listener);
            }
        }
    };

    private ClockManager(Context context) {
        this.context = context;
    }

    public static synchronized ClockManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClockManager(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        // Repeated calls return here, so the receiver is registered only once.
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        context.registerReceiver(timeReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /** The listener is told the time and date at once, then on every change. */
    public void addListener(WeatherListener listener) {
        // A duplicate add is not listed twice, but it still triggers an immediate tell.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        tell(listener);
    }

    public void removeListener(WeatherListener listener) {
        listeners.remove(listener);
    }

    private void tell(WeatherListener listener) {
        Calendar c = Calendar.getInstance();
        if (DateFormat.is24HourFormat(context)) {
            listener.onTimeChanged(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), null);
        } else {
            // Calendar.HOUR runs 0-11, so 0 is shown as 12: 00:30 gives 12 with the AM string,
            // 13:05 gives 1 with the PM string, AM_PM being 0 or 1 as the array index.
            int hour = c.get(Calendar.HOUR);
            listener.onTimeChanged(hour == 0 ? 12 : hour, c.get(Calendar.MINUTE),
                    new DateFormatSymbols().getAmPmStrings()[c.get(Calendar.AM_PM)]);
        }
        listener.onDateChanged(new Date(c.getTimeInMillis()));
    }
}
