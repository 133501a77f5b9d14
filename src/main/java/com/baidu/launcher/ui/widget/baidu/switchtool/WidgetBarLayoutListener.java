/*
 * Populates the widget bar's cells on its first global layout, when its size is known.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.view.ViewTreeObserver;

/** Places the widget bar's cells on its first layout, once the holder has its size. */
class WidgetBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final SwitchWidgetBar bar;

    WidgetBarLayoutListener(SwitchWidgetBar bar) {
        this.bar = bar;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistered first so later layouts do not populate the cells again.
        bar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        bar.populateCells();
    }
}
