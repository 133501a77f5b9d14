/*
 * Listener for the free home button's closing animation; only the end matters, and it makes the
 * button invisible.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.view.View;
import android.view.animation.Animation;

/** The free home button has shrunk: it hides. */
class FreehomeCloseListener implements Animation.AnimationListener {
    private final Popupview popup;

    FreehomeCloseListener(Popupview popup) {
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
        // INVISIBLE rather than GONE, so the button keeps its place in the layout.
        popup.freehomeButton.setVisibility(View.INVISIBLE);
    }
}
