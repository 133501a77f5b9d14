/*
 * Takes its first child as the ViewPager and turns off child clipping, so pages drawn outside the
 * pager's bounds stay visible. Touches the container itself receives are shifted into the pager's
 * coordinates and dispatched to it.
 */
package com.baidu.launcher.thememanager.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager narrower than itself, so the neighbouring pages show at the sides; touches
 * anywhere in the container go to the pager.
 */
public class PagerContainer extends FrameLayout {
    private ViewPager pager;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The pager must be the first child in the layout; it is looked up once inflation
        // finishes.
        pager = (ViewPager) getChildAt(0);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Shifts the event into the pager's coordinates. For example, a touch at x=40 with the
        // pager's left edge at 30 reaches the pager at x=10.
        ev.offsetLocation(-pager.getLeft(), 0);
        return pager.dispatchTouchEvent(ev);
    }
}
