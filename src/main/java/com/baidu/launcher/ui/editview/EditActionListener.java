/*
 * Callbacks from the edit list: taps, long presses and page type switches reach the listener
 * through these three methods.
 */
package com.baidu.launcher.ui.editview;

import android.view.View;

/**
 * Told of the edit list's events: taps and long presses on its items (the tag is the item's app,
 * widget, shortcut activity or folder) and a change of the page type (0 apps, 1 widgets,
 * 2 shortcuts, 3 folders).
 */
interface EditActionListener {

    /**
     * pageType is one of the four values listed above.
     */
    void onPageTypeChanged(int pageType);

    /** Returns whether the long press was taken (a drag started). */
    boolean onItemLongClick(View view, Object tag);

    void onItemClick(View view, Object tag);
}
