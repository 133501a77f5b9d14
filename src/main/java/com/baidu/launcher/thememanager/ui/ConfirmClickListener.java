/*
 * Positive button of the mobile-network warning dialog on the online theme screen. It starts the
 * download whether or not the box is ticked.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

/** Download over the mobile network after all; a ticked box turns the warning off. */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final ThemeDetailOnlineActivity activity;
    private final CheckBox noWarning;
    private final SharedPreferences prefs;

    ConfirmClickListener(ThemeDetailOnlineActivity activity, CheckBox noWarning, SharedPreferences prefs) {
        this.activity = activity;
        this.noWarning = noWarning;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The preference is written only when the box is ticked, so confirming with the box empty
        // leaves the warning on for next time.
        if (noWarning.isChecked()) {
            // commit writes synchronously, before the download starts.
            prefs.edit().putBoolean("download_warning", false).commit();
        }
        activity.startDownload();
    }
}
