/*
 * Button of the scan wait warning that gives up and closes the open-theme screen without waiting
 * for the service's reply.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.DialogInterface;

/** Stop waiting for the theme file to be read: the screen closes. */
class ScanCancelListener implements DialogInterface.OnClickListener {
    private final OpenThemeActivity activity;

    ScanCancelListener(OpenThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
