/*
 * A click listener for a manual weather refresh. It checks the network, shows progress text, spins
 * the update icon and asks WeatherManager for an update.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.view.View;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.widget.baidu.weather.manager.WeatherManager;
import com.baidu.launcher.util.NetworkUtils;

/** The update time: the weather is updated by hand. */
class UpdateZoneClickListener implements View.OnClickListener {
    private final WeatherWidget widget;

    UpdateZoneClickListener(WeatherWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        // Without a network, no request is made and no spin starts; only the failure text is
        // shown.
        if (!NetworkUtils.isNetworkAvailable(widget.getContext())) {
            widget.updateTimeView.setText(R.string.updatefail);
            return;
        }
        widget.updateTimeView.setText(R.string.updating);
        widget.update.startRotation();
        WeatherManager.getInstance(widget.getContext()).requestUpdate();
    }
}
