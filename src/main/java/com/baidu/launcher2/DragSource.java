package com.baidu.launcher2;

import android.view.View;

/**
 * Implemented by views that items are dragged from. It is told how the drop ended.
 */
public interface DragSource {
    /**
     * This method is called to determine whether the dragSource has to
     * display the on-drop-failure animation
     */
    boolean showOnDropFailureAnimation(Object dragInfo, int[] location);

    /**
     * Tells the dragsource that its object was dropped on target.
     */
    void onDropCompleted(View target, boolean success);

    void setDragController(DragController dragger);
}
