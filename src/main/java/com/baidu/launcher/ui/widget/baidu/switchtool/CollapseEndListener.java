/*
 * Ends the collapse by clearing the layer's dim flag and then calling hideExtBar.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** The bar is back over the widget: the layer goes and the widget bar shows again. */
class CollapseEndListener extends AnimatorListenerAdapter {
    private final SwitchExtLayer layer;

    CollapseEndListener(SwitchExtLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // ExpandUpdateListener sets this flag on every frame; clearing it after the last collapse
        // frame stops the dim.
        layer.dimBackground = false;
        layer.hideExtBar();
    }
}
