/*
 * Makes the view button invisible once its closing animation ends; start and repeat do nothing.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.view.View;
import android.view.animation.Animation;

/** The view button has shrunk: it hides. */
class ViewCloseListener implements Animation.AnimationListener {
    private final Popupview popup;

    ViewCloseListener(Popupview popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the button's place, so the other buttons do not move.
        popup.viewButton.setVisibility(View.INVISIBLE);
    }
}
