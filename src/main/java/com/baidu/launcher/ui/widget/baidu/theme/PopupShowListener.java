/*
 * On the dialog's show event, sets up the icon's popup for the dialog's location and opens it.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.content.DialogInterface;

/** Once the dialog shows: the popup takes its layout for the dialog's location and opens. */
class PopupShowListener implements DialogInterface.OnShowListener {
    private final ThemeIcon icon;

    PopupShowListener(ThemeIcon icon) {
        this.icon = icon;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The cast requires this listener to be set only on a ThemePopupDialog.
        ThemePopupDialog popupDialog = (ThemePopupDialog) dialog;
        icon.popup.selectPopupView(popupDialog.location);
        // The button listeners receive this dialog so they can close it later.
        icon.popup.setChildViewOnclickListener(popupDialog);
        icon.popup.playAnimation(1, popupDialog);
    }
}
