/*
 * A listener on RotationImageView's spin that reads the view's rotating flag and listener field.
 * Because the stop check runs on each repeat, a stopped spinner still finishes the turn in
 * progress.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.view.animation.Animation;

/**
 * The update spinner: a turn that repeats after stopRotation ends the spin; one that runs its
 * whole time while still rotating tells the listener (the update took too long).
 */
class RotationAnimationListener implements Animation.AnimationListener {
    private final RotationImageView view;

    RotationAnimationListener(RotationImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (!view.rotating) {
            // Clearing the animation at a repeat boundary leaves the spinner at a whole turn.
            view.clearAnimation();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The listener is optional; without one, a spin that runs out while still rotating ends
        // silently.
        if (view.rotating && view.listener != null) {
            view.listener.onAnimationEnd();
        }
    }
}
