/*
 * An animation listener on the back face's half-turn in RotateFrameLayout, paired with
 * FrontFlipListener. The two chain their half-turns into one flip and use flipEnabled to block a
 * new flip while either half runs.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The back's half of a flip: when it has turned away, the front shows and turns in; when it has
 * turned in, flipping is allowed again.
 */
class BackFlipListener implements Animation.AnimationListener {
    private final RotateFrameLayout layout;

    BackFlipListener(RotateFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Setting 0 at the start of either half keeps flipping locked until the second half ends.
        layout.flipEnabled = 0;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // currentSide 0 means the front is wanted, so the back has just turned away and the
        // front's half starts. Otherwise the back has just turned in, and the flip is over.
        if (layout.currentSide == 0) {
            layout.backView.setVisibility(View.INVISIBLE);
            layout.frontView.setVisibility(View.VISIBLE);
            layout.frontView.startAnimation(layout.frontAnimation);
        } else {
            layout.flipEnabled = 1;
        }
    }
}
