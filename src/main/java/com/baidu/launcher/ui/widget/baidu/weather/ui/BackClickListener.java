/*
 * One click listener class serves two screens, and exactly one of its two fields is set, depending
 * on which constructor built it.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.view.View;

/**
 * Back: the city screen's back button leaves it as the back key does; the widget's back face
 * turns the board to the front again.
 */
class BackClickListener implements View.OnClickListener {
    private SetLocationActivity activity;
    private WeatherWidget widget;

    BackClickListener(SetLocationActivity activity) {
        this.activity = activity;
    }

    BackClickListener(WeatherWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        // The activity field picks the branch. A listener built for the widget has it null, so a
        // click flips the widget's rotateBoard instead.
        if (activity != null) {
            activity.onBackPressed();
        } else {
            widget.rotateBoard.flip();
        }
    }
}
