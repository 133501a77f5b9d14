/*
 * An animation listener on the front face's half-turn, the mirror of BackFlipListener; here
 * currentSide 1 means the turn is headed for the back.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The front's half of a flip: when it has turned away, the back shows and turns in; when it has
 * turned in, flipping is allowed again.
 */
class FrontFlipListener implements Animation.AnimationListener {
    private final RotateFrameLayout layout;

    FrontFlipListener(RotateFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // flipEnabled 0 blocks new flips for as long as either half runs.
        layout.flipEnabled = 0;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // If the front finishes while the back is wanted, the back takes over and turns in. If the
        // front is wanted, the front has just turned in, so flipping is freed.
        if (layout.currentSide == 1) {
            layout.frontView.setVisibility(View.INVISIBLE);
            layout.backView.setVisibility(View.VISIBLE);
            layout.backView.startAnimation(layout.backAnimation);
        } else {
            layout.flipEnabled = 1;
        }
    }
}
