package com.baidu.launcher.ui.dragdrop;

import android.view.View;

/**
 * Implemented by views that items are dragged from. It is told how the drop ended.
 */
public interface DragSource {
    /**
     * This method is called to determine whether the dragSource has to
     * display the on-drop-failure animation. location holds the drag view's starting
     * position in drag layer coordinates; the source may move it to where the view goes back.
     */
    boolean showOnDropFailureAnimation(Object dragInfo, int[] location);

    /**
     * Whether an upward fling may hand the dragged item to the delete zone.
     */
    boolean isFlingToDeleteEnabled();

    /**
     * Tells the dragsource that its object was dropped on target.
     */
    void onDropCompleted(View target, boolean success);
}
