/*
 * When the hide animation starts, marks the layer as animating. When it ends, resets the layer.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.view.animation.Animation;

/** The ring has shrunk back into the widget: the layer goes. */
class HideAnimationListener implements Animation.AnimationListener {
    private final QuickLauncherLayer layer;

    HideAnimationListener(QuickLauncherLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        layer.animating = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The reset runs only when the animation ends, so the layer stays as it is while it
        // shrinks.
        layer.reset();
    }
}
