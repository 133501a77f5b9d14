/*
 * Starts the scroll-effects list activity through the popup's tryStartActivity, then plays the
 * closing animation on the given dialog.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.baidu.launcher.ui.effect.EffectListActivity;

/** Opens the screen of the home page scroll effects and closes the popup. */
class ViewClickListener implements View.OnClickListener {
    private final Popupview popup;
    private final Dialog dialog;

    ViewClickListener(Popupview popup, Dialog dialog) {
        this.popup = popup;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The intent is built on the popup's context.
        popup.tryStartActivity(new Intent(popup.context, EffectListActivity.class), dialog);
        popup.playAnimation(0, dialog);
    }
}
