/*
 * Detects a long press on a widget frame by posting itself on the frame's queue at ACTION_DOWN and
 * removing itself on up, cancel or cancel(). When the delay passes, run performs the frame's long
 * click. If that click is handled, a flag makes onInterceptTouchEvent take exactly one following
 * event, then the flag resets. The frame must forward every intercepted event and call cancel when
 * the gesture drops or the frame leaves its window.
 */
package com.baidu.launcher.ui.widget.appwidget;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The long-press check of a widget frame on home (a system or a launcher widget), whose content
 * may take the touches itself: the frame passes its intercepted touches here, a press schedules
 * the check, and the one touch after a performed long press is taken from the content.
 */
public class CheckForLongPress implements Runnable {
    private final ViewGroup frame;
    /**
     * Set by run only when performLongClick returns true; the next intercepted event or cancel
     * clears it.
     */
    private boolean hasPerformedLongPress;

    public CheckForLongPress(ViewGroup frame) {
        this.frame = frame;
    }

    /** The frame's onInterceptTouchEvent. */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // After a long press has fired, the next event is intercepted once so the widget does not
        // also react to it.
        if (hasPerformedLongPress) {
            hasPerformedLongPress = false;
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any earlier pending check is removed first, so at most one is ever queued.
                cancel();
                // Uses the system long-press timeout, so the frame's long click fires after the
                // same delay as on standard views.
                frame.postDelayed(this, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling before the timeout drops the check, so no long press
                // fires.
                cancel();
                break;
            // Moves do not cancel the check, so a finger that drifts still triggers the long
            // press.
            default:
                break;
        }
        // Returning false lets the widget content keep the gesture until a long press fires.
        return false;
    }

    /** Drops a pending check: on the frame's cancelLongPress and before it leaves its window. */
    public void cancel() {
        hasPerformedLongPress = false;
        // Removing a callback that is not pending does nothing, so cancel may be called at any
        // time.
        frame.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Fires only while the frame is attached, has window focus and no long press has been
        // performed yet.
        if (frame.getParent() != null && frame.hasWindowFocus() && !hasPerformedLongPress
                && frame.performLongClick()) {
            // Set only when the frame handled the long click, so an unhandled long press does not
            // take the next touch from the content.
            hasPerformedLongPress = true;
        }
    }
}
