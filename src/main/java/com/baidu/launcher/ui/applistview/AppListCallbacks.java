package com.baidu.launcher.ui.applistview;

import android.view.View;

/**
 * What the app grid and the index list tell the app list view about their items.
 */
interface AppListCallbacks {
    /** An item was tapped; item is its tag. */
    void onItemClicked(View view, Object item);

    /** An item was long-pressed: its drag starts. */
    void onDragStarted(View view, Object item);

    /** A drag from the grid or the list has ended on target. */
    void onDragEnd(View target, boolean success);

    /** The number of hidden items while hiding apps. */
    void setSelectedCount(int count);

    /** An item of the index list was selected or unselected while hiding apps. */
    void onSelectionChanged(boolean selected);

    /** The index list was filled again from the start. */
    void onIndexReset();
}
