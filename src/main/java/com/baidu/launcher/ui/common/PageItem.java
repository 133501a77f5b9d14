/*
 * Lets a pager count, find and remove one page's children without reaching into the views that
 * wrap them.
 */
package com.baidu.launcher.ui.common;

import android.view.View;

/**
 * Child access confined to one page of children.
 */
public interface PageItem {

    int getPageChildCount();
    View getChildOnPageAt(int i);
    void removeAllViewsOnPage();
    void removeViewOnPageAt(int i);
    int indexOfChildOnPage(View v);
}
