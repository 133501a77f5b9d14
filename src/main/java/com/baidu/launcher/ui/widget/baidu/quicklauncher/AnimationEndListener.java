/*
 * When a ring turn ends, clears the animating flag and wraps the angle into 0–360. It then shows
 * the layout for the manager's current list.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** The turn is over: the angle is brought back within 0-360 and the list it points at shows. */
class AnimationEndListener extends AnimatorListenerAdapter {
    private final QuickLauncherLayoutContainer container;

    AnimationEndListener(QuickLauncherLayoutContainer container) {
        this.container = container;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        container.animating = false;
        // Wraps the angle only once. For example, -30 becomes 330 and 370 becomes 10.
        if (container.angle < 0) {
            container.angle += 360;
        } else if (container.angle >= 360) {
            container.angle -= 360;
        }
        container.showLayout(QuickLauncherManager.getInstance(container.getContext()).getCurrentType());
    }
}
