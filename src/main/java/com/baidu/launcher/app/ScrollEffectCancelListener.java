/*
 * Only dismisses the dialog; the effect, its preference and the summary stay as they were before
 * it opened.
 */
package com.baidu.launcher.app;

import android.content.DialogInterface;

/**
 * Cancel of the scroll effect choice in HomeAppearanceSetting: closes the dialog.
 */
class ScrollEffectCancelListener implements DialogInterface.OnClickListener {
    ScrollEffectCancelListener(HomeAppearanceSetting activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
