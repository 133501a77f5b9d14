package com.baidu.launcher2;

/**
 * Interface for objects that can be scrolled by the drag controller.
 */
public interface DragScroller {
    /** Scroll the object to the left. */
    void scrollLeft();

    /** Scroll the object to the right. */
    void scrollRight();
}
