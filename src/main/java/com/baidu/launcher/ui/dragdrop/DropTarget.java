/*
 * A target hears onDragEnter when the finger first comes over it, then onDragOver on every move,
 * and onDragExit when the finger leaves or a release passes it by. On release, acceptDrop decides
 * between onDrop and onDragExit. A fling to delete asks acceptDrop and then calls onFlingToDelete
 * instead of onDrop.
 */
package com.baidu.launcher.ui.dragdrop;

import android.graphics.PointF;

/**
 * Implemented by views that dragged items can be dropped on. The DragController calls them with
 * x and y in the target's own coordinates, and xOffset and yOffset the touch point's offset in the
 * drag view.
 */
public interface DropTarget {
    /** Whether the drop is taken; when false the target gets onDragExit instead of onDrop. */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /**
     * Called once per entry, just before the first onDragOver.
     */
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /** Called on every move while the drag is over this target. */
    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /**
     * Also called when the gesture is cancelled, and before a fling goes elsewhere.
     */
    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /**
     * Called only after acceptDrop returned true; the source then hears that the drop succeeded.
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /** The item was flung towards this target; vec is the fling velocity in pixels per second. */
    void onFlingToDelete(DragSource source, Object dragInfo, int x, int y, PointF vec);

    /** Only enabled targets are looked up during a drag. */
    boolean isDropEnabled();
}
