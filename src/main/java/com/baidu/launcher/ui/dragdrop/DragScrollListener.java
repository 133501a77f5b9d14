package com.baidu.launcher.ui.dragdrop;

/**
 * Interface for objects that can be scrolled by the drag controller.
 */
public interface DragScrollListener {
    /** Scroll the object to the left. */
    void scrollLeft();

    /** Scroll the object to the right. */
    void scrollRight();
}
