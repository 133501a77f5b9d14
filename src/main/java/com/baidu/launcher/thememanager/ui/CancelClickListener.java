/*
 * Negative button of the mobile-network warning dialog on the online theme screen.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.DialogInterface;

/** No download over the mobile network: the button is ready again. */
class CancelClickListener implements DialogInterface.OnClickListener {
    private final ThemeDetailOnlineActivity activity;

    CancelClickListener(ThemeDetailOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The apply button is enabled again so the user can retry; no download starts.
        activity.applyButton.setEnabled(true);
    }
}
