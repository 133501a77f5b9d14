/*
 * Sizes every child from its cell span and places it at the origin of its cell, both worked out
 * from the cell size and gaps given to setCellDimensions, which requests a new layout. Children
 * must carry PagedViewCellLayout.LayoutParams; the layout writes the computed size and position
 * back into them.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The cells of one PagedViewCellLayout page. Each child sits at its cell unless its LayoutParams
 * say it is animating, in which case x and y are left as the animation sets them.
 */
public class ChildrenLayout extends ViewGroup {
    private int cellWidth;
    private int cellHeight;
    private int widthGap;
    private int heightGap;

    public ChildrenLayout(Context context) {
        super(context);
    }

    void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.widthGap = widthGap;
        this.heightGap = heightGap;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PagedViewCellLayout.LayoutParams lp = (PagedViewCellLayout.LayoutParams) child.getLayoutParams();
            // A span of 2 with 100 px cells and 10 px gaps gives 210 px: the two cells plus the
            // one gap between them.
            lp.width = lp.cellHSpan * cellWidth + (lp.cellHSpan - 1) * widthGap;
            lp.height = lp.cellVSpan * cellHeight + (lp.cellVSpan - 1) * heightGap;
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        // The layout takes the size it is offered, whatever the measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PagedViewCellLayout.LayoutParams lp = (PagedViewCellLayout.LayoutParams) child.getLayoutParams();
            if (!lp.animating) {
                // Cell 3 with 100 px cells and 10 px gaps starts at 330.
                lp.x = lp.cellX * (cellWidth + widthGap);
                lp.y = lp.cellY * (cellHeight + heightGap);
            }
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof PagedViewCellLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new PagedViewCellLayout.LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are replaced by fresh defaults, so their values are not carried
        // over.
        return new PagedViewCellLayout.LayoutParams();
    }
}
