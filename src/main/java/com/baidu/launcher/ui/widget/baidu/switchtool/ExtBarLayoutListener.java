/*
 * Waits for the ext bar's first global layout, then populates its cells and fires its init
 * callback when one is set.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.view.ViewTreeObserver;

/** Places the ext bar's cells on its first layout, then lets the layer animate it. */
class ExtBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final SwitchExtBar bar;

    ExtBarLayoutListener(SwitchExtBar bar) {
        this.bar = bar;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so later layouts neither place the cells again nor restart the expand.
        bar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        bar.populateCells();
        if (bar.initAnimationCallback != null) {
            bar.initAnimationCallback.onCellsPlaced();
        }
    }
}
