/*
 * Re-enables the theme icon's view whenever the popup dialog is dismissed, including by a touch
 * outside it.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.content.DialogInterface;

/** The popup is gone: the icon takes taps again. */
class PopupDismissListener implements DialogInterface.OnDismissListener {
    private final ThemeIcon icon;

    PopupDismissListener(ThemeIcon icon) {
        this.icon = icon;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        icon.iconView.setEnabled(true);
    }
}
