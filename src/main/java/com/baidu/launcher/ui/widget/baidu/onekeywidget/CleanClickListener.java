/*
 * Forwards a click on the footer button to PopupActivity.startClean.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.view.View;

/** The footer button cleans all unlocked apps. */
class CleanClickListener implements View.OnClickListener {
    private final PopupActivity activity;

    CleanClickListener(PopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startClean();
    }
}
