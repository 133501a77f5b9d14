/*
 * A click listener that starts SetLocationActivity from the widget's context. It adds
 * FLAG_ACTIVITY_NEW_TASK so the start works from a context that is not an Activity.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.content.Intent;
import android.view.View;

/** The city name opens the city screen. */
class LeftTopClickListener implements View.OnClickListener {
    private final WeatherWidget widget;

    LeftTopClickListener(WeatherWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        widget.getContext().startActivity(new Intent(widget.getContext(), SetLocationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
