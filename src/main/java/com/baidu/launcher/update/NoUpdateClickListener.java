/*
 * A dialog button listener that stores the current wall-clock time in the default shared
 * preferences under cancel_update_time, then dismisses the dialog.
 */
package com.baidu.launcher.update;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * "Later" in the update dialog: the time is kept in "cancel_update_time", so the automatic check
 * stays quiet for 12 hours.
 */
class NoUpdateClickListener implements DialogInterface.OnClickListener {
    private final UpdateManager manager;

    NoUpdateClickListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // commit writes synchronously on the click thread; the stored value is milliseconds since
        // the epoch.
        PreferenceManager.getDefaultSharedPreferences(manager.context).edit()
                .putLong("cancel_update_time", System.currentTimeMillis()).commit();
        dialog.dismiss();
    }
}
