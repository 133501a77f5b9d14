/*
 * Only dismisses the dialog; the scale, its preference and the summary stay as they were before it
 * opened.
 */
package com.baidu.launcher.app;

import android.content.DialogInterface;

/**
 * Cancel of the icon size choice in HomeAppearanceSetting: closes the dialog.
 */
class ScaleIconCancelListener implements DialogInterface.OnClickListener {
    ScaleIconCancelListener(HomeAppearanceSetting activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
