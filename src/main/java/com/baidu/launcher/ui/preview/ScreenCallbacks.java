/*
 * A package-private callback through which preview cells report taps, long presses, attachment and
 * home-marker taps to their owner.
 */
package com.baidu.launcher.ui.preview;

import android.view.View;

/**
 * Told of taps on the screen cells of the preview: item is the PreviewItem, whose tag is its
 * PreviewItemTag.
 */
interface ScreenCallbacks {

    /**
     * A short tap on a screen cell.
     */
    void onItemClicked(View item);

    /** Returns whether the long press was taken. */
    boolean onItemLongClick(View item);

    void onItemAttached(View item);

    /** The home marker of screen was tapped: it becomes the home screen. */
    void onPageChanged(int screen);
}
