/*
 * Plain width and height layout params that mark a widget page within its pager.
 */
package com.baidu.launcher.ui.common;

import android.view.ViewGroup;

/**
 * Layout params of a widget page in its pager.
 */
public class WidgetPageLayoutParams extends ViewGroup.LayoutParams {

    public WidgetPageLayoutParams(int width, int height) {
        super(width, height);
    }
}
