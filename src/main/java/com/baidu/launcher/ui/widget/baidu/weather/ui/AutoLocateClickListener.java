/*
 * A click listener bound to one SetLocationActivity. A click calls returnLocation with a null name
 * and a null code, and that pair stands for automatic location.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.view.View;

/** Auto-locate: the choice broadcast carries no city, so the weather follows the position again. */
class AutoLocateClickListener implements View.OnClickListener {
    private final SetLocationActivity activity;

    AutoLocateClickListener(SetLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.returnLocation(null, null);
    }
}
