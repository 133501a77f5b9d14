/*
 * Per-frame expand update: the animated Float sets the bar's top margin and the layer's dim alpha
 * before a redraw.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

/** Moves the ext bar from the widget's place by distance and dims the screen behind it. */
class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final SwitchExtLayer layer;
    private final int distance;

    ExpandUpdateListener(SwitchExtLayer layer, int distance) {
        this.layer = layer;
        this.distance = distance;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float f = (Float) animation.getAnimatedValue();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layer.extBar.getLayoutParams();
        // The margin starts at anchorY - offsetY and moves by f * distance: anchorY 500, offsetY
        // 100, distance -300 and f = 0.5 give 400 - 150 = 250.
        lp.topMargin = layer.anchorY - layer.offsetY + (int) (f * distance);
        layer.extBar.setLayoutParams(lp);
        // Set on every frame so the dim draws from the first one.
        layer.dimBackground = true;
        layer.alpha = (int) (f * 0x99);
        layer.invalidate();
    }
}
