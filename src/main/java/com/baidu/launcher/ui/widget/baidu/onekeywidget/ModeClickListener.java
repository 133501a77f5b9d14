/*
 * Forwards a click on the mode button to PopupActivity.toggleMode.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.view.View;

/** The mode button switches between normal and lock mode. */
class ModeClickListener implements View.OnClickListener {
    private final PopupActivity activity;

    ModeClickListener(PopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleMode();
    }
}
