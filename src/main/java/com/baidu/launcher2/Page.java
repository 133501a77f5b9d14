package com.baidu.launcher2;

import android.view.View;

/**
 * Child access confined to one page of children.
 */
interface Page{

    int getPageChildCount();
    View getChildOnPageAt(int i);
    void removeAllViewsOnPage();
    void removeViewOnPageAt(int i);
    int indexOfChildOnPage(View v);
}
