/*
 * Drives DragController through a real Launcher's DragLayer using synthetic touch events sent
 * straight to the layer. A 40 px view whose long-click listener starts a drag sits at the layer's
 * top-left. A recording drop target sits at margins (150, 200). The anonymous drag source and the
 * target append to one shared list, so the order of enter, drop and completion callbacks can be
 * checked as a single string. The main looper must be idled after the views are added so that
 * layout has run before any screen position is read.
 */
package com.baidu.launcher.ui.dragdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragControllerTest {

    /** A long-pressed item follows the finger and is dropped on the target under it, in the target's coordinates. */
    @Test
    public void longPressDragsItemOntoTargetUnderFinger() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        DragLayer layer = launcher.findViewById(R.id.drag_layer);
        // The controller works on the activity's own drag layer, the same view every touch event
        // below is dispatched to.
        final DragController controller = new DragController(layer);
        // Both the source and the target write here, so list order is callback order across the
        // two objects.
        final List<String> calls = new ArrayList<String>();
        final DragSource source = new DragSource() {
            public boolean showOnDropFailureAnimation(Object dragInfo, int[] location) {
                return false;
            }

            public boolean isFlingToDeleteEnabled() {
                return false;
            }

            public void onDropCompleted(View target, boolean success) {
                // Records whether a target view was passed and the success flag; "completed true
                // true" means it was called with the target after an accepted drop.
                calls.add("completed " + (target != null) + " " + success);
            }
        };
        // Child count before the test adds anything; the last check expects exactly the item and
        // the target more, so no view the drag adds stays in the layer after the drop.
        int views = layer.getChildCount();
        View item = new View(launcher);
        item.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // The drag starts inside the long-click callback, so it begins only once the
                // finger has stayed down for the long-press timeout.
                controller.startDrag(v, source, "info", 0, 0, true, true);
                return true;
            }
        });
        // At the layer's origin with a 40 x 40 size, so the press at (20, 20) lands on the item's
        // centre.
        layer.addView(item, new FrameLayout.LayoutParams(40, 40));
        Target target = new Target(launcher, calls);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 100);
        lp.leftMargin = 150;
        lp.topMargin = 200;
        layer.addView(target, lp);
        // The target is registered with the controller as well as added to the layer as a child.
        controller.addDropTarget(target);
        // Runs the pending layout pass; without it getLocationOnScreen below would read positions
        // from before layout.
        shadowOf(Looper.getMainLooper()).idle();
        int[] t = new int[2];
        // t is the target's screen position; ending the finger at t + (20, 30) makes the target
        // report x = 20, y = 30, as the expected string shows.
        target.getLocationOnScreen(t);

        touch(layer, MotionEvent.ACTION_DOWN, 20, 20);
        // The extra 50 ms puts the clock past the long-press timeout, so the long-click fires
        // while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        assertEquals(View.INVISIBLE, item.getVisibility());
        // An intermediate move off the target; the expected list has no "exit", so once the finger
        // enters the target it never leaves before the drop.
        touch(layer, MotionEvent.ACTION_MOVE, 60, 80);
        touch(layer, MotionEvent.ACTION_MOVE, t[0] + 20, t[1] + 30);
        // Lifting at the same point as the last move makes the drop land where the enter was
        // reported.
        touch(layer, MotionEvent.ACTION_UP, t[0] + 20, t[1] + 30);

        // The drag view is drawn a fifth larger around the 40 px item, so the finger is 24 px into it.
        assertEquals("[enter 20 30 24, drop 20 30 24 info, completed true true]", calls.toString());
        assertSame(item, controller.getDragView());
        assertEquals(views + 2, layer.getChildCount());
    }

    /**
     * Down time and event time are both now, with no meta state; the event comes from the pool and
     * is recycled once dispatched.
     */
    private static void touch(View layer, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        layer.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * Accepts every drop and is always enabled; onDragOver records nothing, so repeated moves
     * inside the target add no entries and only enter, exit and drop show up.
     */
    private static class Target extends FrameLayout implements DropTarget {
        private final List<String> calls;

        Target(Context context, List<String> calls) {
            super(context);
            this.calls = calls;
        }

        public boolean acceptDrop(DragSource s, int x, int y, int xOffset, int yOffset, DragView v, Object info) {
            return true;
        }

        public void onDragEnter(DragSource s, int x, int y, int xOffset, int yOffset, DragView v, Object info) {
            calls.add("enter " + x + " " + y + " " + xOffset);
        }

        public void onDragOver(DragSource s, int x, int y, int xOffset, int yOffset, DragView v, Object info) {
        }

        public void onDragExit(DragSource s, int x, int y, int xOffset, int yOffset, DragView v, Object info) {
            calls.add("exit");
        }

        public void onDrop(DragSource s, int x, int y, int xOffset, int yOffset, DragView v, Object info) {
            calls.add("drop " + x + " " + y + " " + xOffset + " " + info);
        }

        public void onFlingToDelete(DragSource s, Object info, int x, int y, PointF vec) {
        }

        public boolean isDropEnabled() {
            return true;
        }
    }
}
