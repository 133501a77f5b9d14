/*
 * Drives the quick launcher layer's fields from its show animation. The start marks the layer as
 * animating and dims it; the end clears the flag and reveals the container's current layout.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.view.View;
import android.view.animation.Animation;

/** The ring grows out of the widget: the screen dims, and once grown its icons show. */
class ShowAnimationListener implements Animation.AnimationListener {
    private final QuickLauncherLayer layer;

    ShowAnimationListener(QuickLauncherLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        layer.animating = true;
        layer.bgAlpha = 0x99;
        // Redraw at once so the new dim alpha shows from the first frame.
        layer.invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        layer.animating = false;
        layer.container.getCurrentLayout().setVisibility(View.VISIBLE);
    }
}
