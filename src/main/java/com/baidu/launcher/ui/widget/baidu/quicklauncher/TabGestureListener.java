/*
 * Gesture callbacks for the centre tabs that hand single taps, with the event, to the tabs'
 * container when one is set.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A tap on the centre tabs turns the ring to the tapped list. */
class TabGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final CenterTabs tabs;

    TabGestureListener(CenterTabs tabs) {
        this.tabs = tabs;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming every down event is what lets the detector go on to report onSingleTapUp.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (tabs.container != null) {
            tabs.container.onCenterTouch(e);
        }
        return true;
    }
}
