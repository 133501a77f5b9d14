/*
 * Extends FrameLayout's params with one preview cell's grid place and shift state. All fields are
 * public plain values with no checks, so the preview's own code alone keeps them consistent.
 */
package com.baidu.launcher.ui.preview;

import android.widget.FrameLayout;

/**
 * Place of a cell in the preview grid: x and y its cell; while it shifts to another cell, it is
 * drawn at shiftedX and shiftedY on its way to targetX and targetY, and its screen index moves by
 * shiftStep when the shift is committed.
 */
class PreviewLayoutParams extends FrameLayout.LayoutParams {
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int shiftedX;
    public int shiftedY;
    public boolean isShifting;
    public int shiftStep;
    /** 0 a screen, 1 the add cell, 2 an empty cell. */
    public int cellType;

    /**
     * Width and height are pixels or FrameLayout's MATCH_PARENT and WRAP_CONTENT, as for any
     * layout params; the grid fields start at 0.
     */
    public PreviewLayoutParams(int width, int height) {
        super(width, height);
    }
}
