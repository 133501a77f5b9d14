/*
 * Animation listener that acts only when the animation ends, hiding the popup's wallpaperButton
 * and then dismissing the dialog it was built with; start and repeat are ignored.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;

/** The last button has shrunk: the popup's dialog goes. */
class WallpaperCloseListener implements Animation.AnimationListener {
    private final Popupview popup;
    private final Dialog dialog;

    WallpaperCloseListener(Popupview popup, Dialog dialog) {
        this.popup = popup;
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        popup.wallpaperButton.setVisibility(View.INVISIBLE);
        dialog.dismiss();
    }
}
