/*
 * Starts the launcher activity with the AddFreeHome extra through the popup's tryStartActivity,
 * then plays the closing animation.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.baidu.launcher.app.Launcher;

/** Asks the launcher to add a free home (it opens the template screen) and closes the popup. */
class FreehomeClickListener implements View.OnClickListener {
    private final Popupview popup;
    private final Dialog dialog;

    FreehomeClickListener(Popupview popup, Dialog dialog) {
        this.popup = popup;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        popup.tryStartActivity(new Intent(popup.context, Launcher.class).putExtra("AddFreeHome", true),
                dialog);
        // The same dialog goes to both calls, as in the theme and view buttons.
        popup.playAnimation(0, dialog);
    }
}
