/*
 * The DragLayer hands its touch events to this controller. onInterceptTouchEvent records the last
 * raw finger position, which startDrag needs, so a down or move must come before startDrag. Once a
 * drag runs, moves update the drag view, the target under the finger (tracked in lastTarget for
 * enter and exit calls) and edge paging. A release ends as a fling to delete, a drop or a failed
 * drop, and every path finishes in endDrag, which clears the shared drag state and tells the
 * listeners.
 */
package com.baidu.launcher.ui.dragdrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs drag and drop: startDrag lifts a view into a DragView on the DragLayer, the touch events
 * that the layer routes here move it, and the registered DropTargets under the finger are told
 * enter, over, exit and drop (or a fling to the delete zone). Touch positions are screen
 * coordinates; the yOffset given to startDrag turns them into drag layer coordinates.
 */
public class DragController {
    /** Width of the screen edges that page the scroll listener, in dp. */
    private static final int SCROLL_ZONE = 20;
    /**
     * Delay, in milliseconds, before the first page turn at an edge and between later ones.
     */
    private static final int SCROLL_DELAY = 600;
    /**
     * Values of scrollState: not paging, or paging to the left or the right.
     */
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_LEFT = 1;
    private static final int SCROLL_RIGHT = 2;
    /** Upward speed, in dp per second, that makes a release a fling to delete. */
    private static final int FLING_VELOCITY = 1500;

    /** Told when a drag starts and ends (the delete zone shows and hides so). */
    public interface DragListener {
        /** v is the dragged view; deletable tells whether the item may be deleted. */
        void onDragStart(View v, DragSource source, Object info, int dragAction, boolean deletable);

        void onDragEnd();
    }

    private final DragLayer dragLayer;
    private final Handler handler = new Handler();
    private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private DragScrollListener scrollListener;
    /**
     * Rebuilt on each drag: the targets that only became enabled when the drag started.
     */
    private final ArrayList<DropTarget> flingTargets = new ArrayList<DropTarget>();
    private final ArrayList<DragListener> listeners = new ArrayList<DragListener>();
    /**
     * Null means no dock, and every screen edge pages.
     */
    private RectF dockRect;

    private boolean dragging;
    private DragSource source;
    private Object dragInfo;
    private View originView;
    /**
     * Whether startDrag hid the origin view; a failed drop shows it again.
     */
    private boolean originHidden;
    private DragView dragView;
    /**
     * Subtracted from screen y to get drag layer y.
     */
    private int yOffset;
    /**
     * Where the finger sits inside the drag view, so the view keeps that grip as it moves.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * The last raw touch position, recorded before and during the drag.
     */
    private float motionX;
    private float motionY;
    /**
     * The target that last heard onDragEnter, or null; it must hear onDragExit before another
     * target enters.
     */
    private DropTarget lastTarget;
    private VelocityTracker velocityTracker;
    private int scrollState = SCROLL_NONE;
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable posts itself again only while an edge state is set; checkScroll and
            // endDrag remove it when paging stops.
            if (scrollListener != null && scrollState != SCROLL_NONE) {
                if (scrollState == SCROLL_LEFT) {
                    scrollListener.scrollLeft();
                } else {
                    scrollListener.scrollRight();
                }
                // Holding the finger at the edge keeps paging.
                handler.postDelayed(this, SCROLL_DELAY);
            }
        }
    };

    public DragController(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
        dragLayer.setDragController(this);
    }

    /**
     * Starts dragging v for source, from the last touch position. yOffset is the height between
     * the screen top and the drag layer (the status bar). hideOrigin hides v while it is dragged;
     * deletable shows the delete zone for this drag.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction, int yOffset,
            boolean hideOrigin, boolean deletable) {
        this.source = source;
        this.dragInfo = dragInfo;
        this.yOffset = yOffset;
        originView = v;
        lastTarget = null;
        // A zero-sized bitmap cannot be created, so each side is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view's scrolled content is drawn at the bitmap's origin.
        canvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(canvas);
        dragView = new DragView(v.getContext(), bitmap);
        // The larger drag view is centred on the item, and keeps the finger where it held the item.
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // For example, an item 200 px wide at screen x 100 gets a 240 px drag view, and left = 100
        // − 20 = 80. With the finger at x 130, touchOffsetX is 50.
        int left = loc[0] - (dragView.getWidth() - v.getWidth()) / 2;
        int top = loc[1] - (dragView.getHeight() - v.getHeight()) / 2;
        touchOffsetX = (int) motionX - left;
        touchOffsetY = (int) motionY - top;
        // top is a screen position; subtracting yOffset gives the drag layer position.
        dragView.show(dragLayer, left, top - yOffset);
        originHidden = hideOrigin;
        if (hideOrigin) {
            v.setVisibility(View.INVISIBLE);
        }
        dragging = true;
        // Targets still disabled before the listeners run are noted, so the next loop can keep the
        // ones the listeners enabled.
        flingTargets.clear();
        for (DropTarget target : dropTargets) {
            if (!target.isDropEnabled()) {
                flingTargets.add(target);
            }
        }
        for (DragListener l : listeners) {
            l.onDragStart(v, source, dragInfo, dragAction, deletable);
        }
        // The targets that showed up for this drag (the delete zone) are the ones a fling reaches.
        for (int i = flingTargets.size() - 1; i >= 0; i--) {
            if (!flingTargets.get(i).isDropEnabled()) {
                flingTargets.remove(i);
            }
        }
        // The target under the finger hears the drag enter at once, so it hears it leave too.
        moveOver((int) motionX, (int) motionY);
    }

    public boolean isDragging() {
        return dragging;
    }

    /** The view being dragged (the one given to startDrag, or set by setOriginView). */
    public View getDragView() {
        return originView;
    }

    /** Replaces the view that the dragged item belongs to, e.g. after its cell was rebuilt. */
    public void setOriginView(View v) {
        originView = v;
    }

    public Object getDragInfo() {
        return dragInfo;
    }

    /** Targets added later are looked up first. */
    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public void insertDropTarget(int index, DropTarget target) {
        dropTargets.add(index, target);
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    /**
     * The live list, not a copy; changes to it change the lookup.
     */
    public ArrayList<DropTarget> getDropTargets() {
        return dropTargets;
    }

    /** The listener added last is the one paged at the screen edges. */
    public void addDragScrollListener(DragScrollListener l) {
        scrollListener = l;
    }

    public void addDragListener(DragListener l) {
        listeners.add(l);
    }

    /** The dock's bounds on screen; its edges do not page the screens. */
    public RectF getDockRect() {
        return dockRect;
    }

    public void setDockRect(RectF r) {
        dockRect = r;
    }

    boolean onInterceptTouchEvent(MotionEvent ev) {
        // The mask strips the pointer index bits from the action.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // A press let go with no move between: the drag ends here, as no onTouchEvent follows.
            return onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            motionX = ev.getRawX();
            motionY = ev.getRawY();
        }
        // A new gesture starts its speed measurement afresh.
        if (action == MotionEvent.ACTION_DOWN && velocityTracker != null) {
            velocityTracker.clear();
        }
        trackVelocity(ev);
        // Returning true once a drag runs makes the layer take the rest of the gesture.
        return dragging;
    }

    boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (!dragging) {
            return false;
        }
        trackVelocity(ev);
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        motionX = x;
        motionY = y;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // For example, finger at (300, 500), touch offset (50, 40) and yOffset 25 put the
                // drag view's corner at (250, 435) in the layer.
                dragView.move(x - touchOffsetX, y - touchOffsetY - yOffset);
                moveOver(x, y);
                checkScroll(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The release point may lie past the last move: the target left hears its exit.
                moveOver(x, y);
                // Units of 1000 give the velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                PointF vec = new PointF(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                float density = dragLayer.getResources().getDisplayMetrics().density;
                // At density 2 the limit is 3000 px/s upwards, and the motion must be steeper than
                // it is wide. A velocity of (−400, −3500) passes both tests and counts as a fling.
                if (source.isFlingToDeleteEnabled() && -vec.y > FLING_VELOCITY * density
                        && Math.abs(vec.x) < -vec.y) {
                    flingToDelete(x, y, vec);
                } else {
                    drop(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops nothing: the current target hears the drag leave, and
                // the item goes back.
                if (lastTarget != null) {
                    int[] p = local(lastTarget, x, y);
                    lastTarget.onDragExit(source, p[0], p[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
                }
                dropFailed(null);
                break;
            default:
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Raw coordinates, so the speed does not depend on which view saw the event.
        MotionEvent raw = MotionEvent.obtain(ev);
        // setLocation moves the copy to raw coordinates before the tracker sees it; the copy is
        // then recycled.
        raw.setLocation(ev.getRawX(), ev.getRawY());
        velocityTracker.addMovement(raw);
        raw.recycle();
    }

    /**
     * Calls run in a fixed order: the old target exits before the new one enters. onDragOver
     * follows on every call, the first entry included.
     */
    private void moveOver(int x, int y) {
        DropTarget target = findDropTarget(x, y);
        if (lastTarget != null && lastTarget != target) {
            int[] p = local(lastTarget, x, y);
            lastTarget.onDragExit(source, p[0], p[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
        }
        if (target != null) {
            int[] p = local(target, x, y);
            if (lastTarget != target) {
                target.onDragEnter(source, p[0], p[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
            }
            target.onDragOver(source, p[0], p[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
        }
        lastTarget = target;
    }

    private void checkScroll(int x, int y) {
        // At density 2 the zone is 40 px, so x < 40 pages left and x > width − 40 pages right.
        int zone = (int) (SCROLL_ZONE * dragLayer.getResources().getDisplayMetrics().density);
        int state = SCROLL_NONE;
        // A finger over the dock never pages, even at a screen edge.
        if (dockRect == null || !dockRect.contains(x, y)) {
            if (x < zone) {
                state = SCROLL_LEFT;
            } else if (x > dragLayer.getWidth() - zone) {
                state = SCROLL_RIGHT;
            }
        }
        // The timer restarts only when the edge changes, so holding still in a zone pages every
        // 600 ms without new posts.
        if (state != scrollState) {
            handler.removeCallbacks(scrollRunnable);
            scrollState = state;
            if (state != SCROLL_NONE) {
                handler.postDelayed(scrollRunnable, SCROLL_DELAY);
            }
        }
    }

    /**
     * The target under x, y takes the drop if it accepts it; a refused target is told the drag
     * left it.
     */
    private void drop(int x, int y) {
        DropTarget target = findDropTarget(x, y);
        if (target != null) {
            int[] p = local(target, x, y);
            if (target.acceptDrop(source, p[0], p[1], touchOffsetX, touchOffsetY, dragView, dragInfo)) {
                target.onDrop(source, p[0], p[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
                // The source learns which view took the item before the drag state is cleared.
                source.onDropCompleted((View) target, true);
                endDrag();
                return;
            }
            // The target heard onDragEnter in moveOver at release, so a refused drop must close
            // that with an exit.
            target.onDragExit(source, p[0], p[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
        }
        // target may be null when the finger was over no enabled target.
        dropFailed(target);
    }

    /** An upward fling hands the item to the delete zone shown for the drag, if it accepts it. */
    private void flingToDelete(int x, int y, PointF vec) {
        // A fling skips the target under the finger, so that target must hear the drag leave.
        if (lastTarget != null) {
            int[] p = local(lastTarget, x, y);
            lastTarget.onDragExit(source, p[0], p[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
        }
        for (DropTarget target : flingTargets) {
            int[] p = local(target, x, y);
            // A fling target is checked again, since it may have been disabled since startDrag.
            if (target.isDropEnabled()
                    && target.acceptDrop(source, p[0], p[1], touchOffsetX, touchOffsetY, dragView, dragInfo)) {
                target.onFlingToDelete(source, dragInfo, p[0], p[1], vec);
                source.onDropCompleted((View) target, true);
                endDrag();
                return;
            }
        }
        dropFailed(null);
    }

    /**
     * If the source asks for it, the drag view flies back to where it started (or where the
     * source says) before the source hears of the failure; otherwise the hidden item shows again.
     */
    private void dropFailed(DropTarget target) {
        int[] origin = new int[2];
        originView.getLocationOnScreen(origin);
        int[] loc = new int[2];
        // The same centring as in startDrag, with yOffset removed, gives the drag view's start
        // corner in layer coordinates.
        loc[0] = origin[0] - (dragView.getWidth() - originView.getWidth()) / 2;
        loc[1] = origin[1] - (dragView.getHeight() - originView.getHeight()) / 2 - yOffset;
        // The source gets loc and may change it before the animation reads it.
        if (source.showOnDropFailureAnimation(dragInfo, loc)) {
            // The origin view is passed only if it was hidden, so the animation shows it again
            // when it lands. −yOffset turns the drag view's screen position into layer
            // coordinates.
            dragLayer.animateViewIntoPosition(dragView, originHidden ? originView : null, loc, null, null,
                    null, 1f, -yOffset);
        } else if (originHidden) {
            originView.setVisibility(View.VISIBLE);
        }
        // The source hears of the failure even when the animation is still running.
        source.onDropCompleted((View) target, false);
        endDrag();
    }

    private void endDrag() {
        dragging = false;
        lastTarget = null;
        // Edge paging stops with the drag, so no page turn fires after a drop.
        handler.removeCallbacks(scrollRunnable);
        scrollState = SCROLL_NONE;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // A drag view that an animation carries is removed by the layer when it lands.
        if (dragLayer.dropView != dragView) {
            dragView.remove();
        }
        for (DragListener l : listeners) {
            l.onDragEnd();
        }
    }

    private DropTarget findDropTarget(int x, int y) {
        // The list is searched from the end, so targets added later are found first.
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            if (target.isDropEnabled()) {
                View v = (View) target;
                int[] p = local(target, x, y);
                // Bounds are half-open: a point at x = width lies outside the target.
                if (p[0] >= 0 && p[1] >= 0 && p[0] < v.getWidth() && p[1] < v.getHeight()) {
                    return target;
                }
            }
        }
        return null;
    }

    /** x, y in the target's own coordinates. */
    private static int[] local(DropTarget target, int x, int y) {
        // For example, a target at screen (0, 100) maps the point (50, 300) to (50, 200).
        int[] loc = new int[2];
        ((View) target).getLocationOnScreen(loc);
        loc[0] = x - loc[0];
        loc[1] = y - loc[1];
        return loc;
    }
}
