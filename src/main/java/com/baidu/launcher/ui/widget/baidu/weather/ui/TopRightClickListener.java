/*
 * A click listener that copies the first three entries of the static WeatherWidget.dayIcons list
 * onto the three day icon views, then flips the widget's rotateBoard.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.view.View;

/** The weather turns the board over to the next 3 days, with their icons. */
class TopRightClickListener implements View.OnClickListener {
    private final WeatherWidget widget;

    TopRightClickListener(WeatherWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        // With fewer than three icons, the views keep their old backgrounds, but the board still
        // flips. Each entry is cast to an Integer resource id.
        if (WeatherWidget.dayIcons.size() >= 3) {
            widget.dayOneIcon.setBackgroundResource((Integer) WeatherWidget.dayIcons.get(0));
            widget.dayTwoIcon.setBackgroundResource((Integer) WeatherWidget.dayIcons.get(1));
            widget.dayThreeIcon.setBackgroundResource((Integer) WeatherWidget.dayIcons.get(2));
        }
        widget.rotateBoard.flip();
    }
}
