/*
 * Adds a fade to the pager's page rebuild: the pager turns transparent, rebuilds its pages and
 * fades back in over 300 ms.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the pickers (the double-click choice and the select-app pages): the draggable
 * pager whose data can also be replaced with a fade.
 */
public abstract class BaiduViewPagger extends DraggableViewPagger {
    private static final int FADE_DURATION = 300;

    public BaiduViewPagger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rebuilds the pages at page, fading them in. */
    public void invalidatePageDataAnimated(int page) {
        // Cancels a fade that is still running, so it does not finish over the new one.
        animate().cancel();
        setAlpha(0f);
        invalidatePageData(page, false);
        animate().alpha(1f).setDuration(FADE_DURATION);
    }
}
