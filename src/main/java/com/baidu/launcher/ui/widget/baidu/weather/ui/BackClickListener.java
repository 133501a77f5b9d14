package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.view.View;

/** The back button of the city screen leaves it as the back key does. */
class BackClickListener implements View.OnClickListener {
    private final SetLocationActivity activity;

    BackClickListener(SetLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
