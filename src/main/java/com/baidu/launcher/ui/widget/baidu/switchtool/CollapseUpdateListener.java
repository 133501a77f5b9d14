/*
 * Per-frame collapse update: one Float from the animator sets the bar's offset and height and the
 * layer's dim alpha.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.animation.ValueAnimator;

/**
 * Moves the ext bar back over the widget: from its place down to targetY, its height going from
 * distance to the widget's (targetY - oldY + distance), while the dim fades.
 */
class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final SwitchExtLayer layer;
    private final float oldY;
    private final float targetY;
    private final int distance;

    CollapseUpdateListener(SwitchExtLayer layer, float oldY, float targetY, int distance) {
        this.layer = layer;
        this.oldY = oldY;
        this.targetY = targetY;
        this.distance = distance;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float f = (Float) animation.getAnimatedValue();
        // Offset grows linearly toward targetY: at f = 0.5 with targetY = 200 the bar sits 100
        // below its laid-out spot.
        layer.extBar.setTranslationY(f * targetY);
        layer.extBar.getLayoutParams().height = (int) (distance + f * (targetY - oldY));
        layer.extBar.requestLayout();
        // Alpha runs from 0x99 at f = 0 down to 0 at f = 1.
        layer.alpha = (int) ((1 - f) * 0x99);
        layer.invalidate();
    }
}
