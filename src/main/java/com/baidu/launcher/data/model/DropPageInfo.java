package com.baidu.launcher.data.model;

import android.graphics.RectF;

/**
 * A page thumbnail of the edit view under a drag: its page index and its bounds on screen.
 */
public class DropPageInfo {
    public int page;
    public RectF rect;
}
