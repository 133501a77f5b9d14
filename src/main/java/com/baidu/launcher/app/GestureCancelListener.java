/*
 * Closes the dialog without touching LauncherConfig or the preference summary, so the earlier
 * double-tap setting and the text shown for it stay as they were.
 */
package com.baidu.launcher.app;

import android.content.DialogInterface;

/**
 * Cancel of the double-tap choice in GesturePreference: closes the dialog, the choice stays.
 */
class GestureCancelListener implements DialogInterface.OnClickListener {
    GestureCancelListener(GesturePreference activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
