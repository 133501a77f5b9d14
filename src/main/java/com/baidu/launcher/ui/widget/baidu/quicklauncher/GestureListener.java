/*
 * Turns gestures on the ring into actions. A tap outside the circle closes the ring. A tap on an
 * icon in the current layout launches that app and closes the ring. A fling turns the ring to the
 * angle that snapAngleFor picks.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.launcher.data.model.AppInfo2;

/**
 * Taps and flings on the ring: a tap on an icon starts its app and closes the ring, a tap outside
 * the ring closes it, and a fling turns the ring on to the next list in its direction.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final QuickLauncherLayoutContainer container;

    GestureListener(QuickLauncherLayoutContainer container) {
        this.container = container;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The container's parent must be the QuickLauncherLayer, or this cast fails.
        QuickLauncherLayer layer = (QuickLauncherLayer) container.getParent();
        if (container.isOutsideCircle(e.getX(), e.getY())) {
            layer.collapse();
            return true;
        }
        QuickLauncherLayout layout = container.getCurrentLayout();
        // The tap is turned into coordinates local to the layout before the child is looked up.
        int index = layout.childIndexAt(e.getX() - layout.getLeft(), e.getY() - layout.getTop());
        // A negative index means the tap landed inside the circle but on no icon. The ring stays
        // open.
        if (index >= 0) {
            // Each child's tag holds its AppInfo2.
            AppInfo2 app = (AppInfo2) layout.getChildAt(index).getTag();
            container.launchApp(app.componentName);
            layer.collapse();
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The fling's start event can be null. The fling is then left unhandled.
        if (e1 == null) {
            return false;
        }
        container.animateToAngle(container.snapAngleFor(container.isFlingAcross(e1, e2)), -1, false);
        return true;
    }
}
