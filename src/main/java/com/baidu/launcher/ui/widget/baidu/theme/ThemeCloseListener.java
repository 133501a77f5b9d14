/*
 * Makes the theme button invisible once its closing animation ends.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.view.View;
import android.view.animation.Animation;

/** The theme button has shrunk: it hides. */
class ThemeCloseListener implements Animation.AnimationListener {
    private final Popupview popup;

    ThemeCloseListener(Popupview popup) {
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
        // INVISIBLE keeps the button's space, so the popup's layout does not shift while the other
        // buttons shrink.
        popup.themeButton.setVisibility(View.INVISIBLE);
    }
}
