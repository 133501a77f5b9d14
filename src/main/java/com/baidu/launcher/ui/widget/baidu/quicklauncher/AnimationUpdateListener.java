/*
 * On every frame of a ring turn, copies the animated angle into the container. It moves the tab
 * wedge and updates the icons' alpha and positions.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.animation.ValueAnimator;

/** Each frame of a turn: the ring's angle, the tab wedge following it, the icons' fade and places. */
class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final QuickLauncherLayoutContainer container;

    AnimationUpdateListener(QuickLauncherLayoutContainer container) {
        this.container = container;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        container.animating = true;
        container.angle = (Float) animation.getAnimatedValue();
        // The wedge moves in proportion to the animation's progress. For example, with startAngle
        // 90, angleDelta 120 and fraction 0.5, it starts at 150.
        container.centerTabs.setOvalStartAngle(container.startAngle
                + container.angleDelta * animation.getAnimatedFraction());
        container.centerTabs.invalidate();
        container.updateAlpha();
        container.layoutCurrent();
    }
}
