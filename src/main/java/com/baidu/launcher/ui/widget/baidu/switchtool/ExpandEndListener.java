/*
 * Clears the static SwitchExtLayer.showing flag when the expand ends; the flag is shared by every
 * layer rather than held per instance.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** The bar has risen: the layer may collapse it again. */
class ExpandEndListener extends AnimatorListenerAdapter {
    private final SwitchExtLayer layer;

    ExpandEndListener(SwitchExtLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        SwitchExtLayer.showing = false;
    }
}
