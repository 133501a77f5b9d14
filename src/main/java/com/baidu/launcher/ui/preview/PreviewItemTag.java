/*
 * Holds the two indexes that let the delete zone map a dragged preview cell back to its workspace
 * page.
 */
package com.baidu.launcher.ui.preview;

/**
 * Tag of a screen cell in the Preview: the screen it shows now and the one it had when the
 * current drag began.
 */
public class PreviewItemTag {
    /**
     * -1 until the cell is bound to a screen.
     */
    public int currentIndex = -1;
    /**
     * ViewManager.removeDroppedItem finds the page to remove by this index, not by currentIndex;
     * it is -1 until set.
     */
    public int originalIndex = -1;
}
