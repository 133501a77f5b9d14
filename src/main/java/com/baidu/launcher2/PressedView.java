package com.baidu.launcher2;

import android.graphics.Bitmap;

/**
 * Interface for widgets that can draw themselves when pressed.
 */
public interface PressedView {
    public void setStayPressed(boolean stayPressed);

    public Bitmap getPressedOrFocusedBackground();
    public int getPressedOrFocusedBackgroundPadding();

    public void clearPressedOrFocusedBackground();

    /**
     * These match View's getLeft and getTop, so View subclasses already provide them.
     */
    public int getLeft();
    public int getTop();
}
