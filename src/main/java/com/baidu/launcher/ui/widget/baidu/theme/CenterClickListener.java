/*
 * Centre button handler: it makes the same playAnimation(0, dialog) call the other buttons use to
 * close, and starts nothing.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.app.Dialog;
import android.view.View;

/** The centre button only closes the popup. */
class CenterClickListener implements View.OnClickListener {
    private final Popupview popup;
    private final Dialog dialog;

    CenterClickListener(Popupview popup, Dialog dialog) {
        this.popup = popup;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        popup.playAnimation(0, dialog);
    }
}
