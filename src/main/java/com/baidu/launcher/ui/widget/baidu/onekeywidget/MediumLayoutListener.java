/*
 * Waits for the medium widget's first layout and then loads its memory figures once.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.view.ViewTreeObserver;

/** Shows the figures once the widget is laid out, as the bar's width needs the layout's. */
class MediumLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final OneKeyWidgetMedium widget;

    MediumLayoutListener(OneKeyWidgetMedium widget) {
        this.widget = widget;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself before the refresh, so later layout passes don't refresh the
        // figures again.
        widget.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        widget.refreshMemory();
    }
}
