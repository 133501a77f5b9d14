/*
 * A pager page that holds widget previews in a grid sized by its column and row counts. The
 * PageItem methods hand each call to the matching ViewGroup method on this layout's own children.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.view.View;

/**
 * A page of widget previews in a pager: a grid of cellCountX columns and cellCountY rows.
 */
public class WidgetPageLayout extends GridLayout implements PageItem {
    /**
     * Only the column count is kept for callers; the row count goes to the grid alone.
     */
    private final int cellCountX;

    public WidgetPageLayout(Context context, int cellCountX, int cellCountY) {
        super(context);
        this.cellCountX = cellCountX;
        setColumnCount(cellCountX);
        setRowCount(cellCountY);
    }

    public int getCellCountX() {
        return cellCountX;
    }

    /** Lays the page out again after widgets were added. */
    public void refreshWidgets() {
        // A new layout pass places the added children, and invalidate redraws the page.
        requestLayout();
        invalidate();
    }

    @Override
    public int getPageChildCount() {
        return getChildCount();
    }

    @Override
    public View getChildOnPageAt(int i) {
        return getChildAt(i);
    }

    @Override
    public void removeAllViewsOnPage() {
        removeAllViews();
    }

    @Override
    public void removeViewOnPageAt(int i) {
        removeViewAt(i);
    }

    @Override
    public int indexOfChildOnPage(View v) {
        return indexOfChild(v);
    }
}
