/*
 * A click listener that starts the system show-alarms intent from the widget's context.
 * FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.Toast;

import com.baidu.launcher.R;

/** The clock opens the device's clock app. */
class ClockClickListener implements View.OnClickListener {
    private final WeatherWidget widget;

    ClockClickListener(WeatherWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        try {
            widget.getContext().startActivity(
                    new Intent(AlarmClock.ACTION_SHOW_ALARMS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // When no installed app handles ACTION_SHOW_ALARMS, the exception is caught and the
            // click only shows a short toast.
            Toast.makeText(widget.getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
