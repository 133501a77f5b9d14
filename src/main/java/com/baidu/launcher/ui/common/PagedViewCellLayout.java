/*
 * Lays out one pager page as a grid of equal cells. The pager sets the cell count and gap, then
 * adds views at cell coordinates, and onMeasure passes the cell size and the resolved gaps to the
 * inner ChildrenLayout that places them. A gap set below zero is kept in originalWidthGap or
 * originalHeightGap and is turned into leftover space divided between the cells at every measure.
 * Because of that, widthGap and heightGap hold their final values only after measuring.
 * calculateCellCount can instead derive the counts from a given size, and the PageItem methods
 * send child access to the inner layout.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.launcher.R;

/**
 * One page of a pager: a grid of equal cells held in a ChildrenLayout. A negative gap spreads the
 * free space evenly between the cells.
 */
public class PagedViewCellLayout extends ViewGroup implements PageItem {
    /** Shift of an overscrolled edge page, drawn by the pager before Ice Cream Sandwich. */
    public float overScrollOffset;

    private int cellCountX;
    private int cellCountY;
    private final int cellWidth;
    private final int cellHeight;
    /**
     * Gaps as passed to setGap; they are -1 until then, and any negative value means the gap is
     * worked out from free space at each measure.
     */
    private int originalWidthGap = -1;
    private int originalHeightGap = -1;
    /**
     * Resolved gaps used for placement; onMeasure rewrites them, so read them after a measure.
     */
    private int widthGap;
    private int heightGap;
    private final ChildrenLayout children;

    public PagedViewCellLayout(Context context) {
        super(context);
        // Cell size comes from resources and never changes for this page; only the counts and gaps
        // vary.
        cellWidth = getResources().getDimensionPixelSize(R.dimen.apps_customize_cell_width);
        cellHeight = getResources().getDimensionPixelSize(R.dimen.apps_customize_cell_height);
        cellCountX = 4;
        cellCountY = 4;
        children = new ChildrenLayout(context);
        // The ChildrenLayout is this view's only direct child, and all page content is added to
        // it.
        addView(children);
    }

    public void setCellCount(int x, int y) {
        cellCountX = x;
        cellCountY = y;
        requestLayout();
    }

    public int getCellCountX() {
        return cellCountX;
    }

    public int getCellCountY() {
        return cellCountY;
    }

    public void setGap(int widthGap, int heightGap) {
        // Both the stored and the resolved gap take the value; a negative one stays in widthGap or
        // heightGap until the next measure replaces it.
        originalWidthGap = this.widthGap = widthGap;
        originalHeightGap = this.heightGap = heightGap;
        requestLayout();
    }

    public int[] getGap() {
        return new int[] {widthGap, heightGap};
    }

    /**
     * As many cells as fit in the size less padding, at most maxCellCountX by maxCellCountY and at
     * least one. A 320 px width with 72 px cells and no gap gives 4 columns.
     */
    public void calculateCellCount(int width, int height, int maxCellCountX, int maxCellCountY) {
        // A negative (spread) gap counts as zero here, so the result is the most cells that fit
        // side by side.
        int gapX = Math.max(0, originalWidthGap);
        int gapY = Math.max(0, originalHeightGap);
        int availWidth = width - getPaddingLeft() - getPaddingRight();
        int availHeight = height - getPaddingTop() - getPaddingBottom();
        // n cells need only n - 1 gaps, so one gap is added before dividing: 328 px of space with
        // 72 px cells and an 8 px gap gives (328 + 8) / 80 = 4 columns.
        cellCountX = Math.min(maxCellCountX, Math.max(1, (availWidth + gapX) / (cellWidth + gapX)));
        cellCountY = Math.min(maxCellCountY, Math.max(1, (availHeight + gapY) / (cellHeight + gapY)));
        requestLayout();
    }

    /** The width of the cells and gaps plus padding, valid once measured. */
    public int getContentWidth() {
        // A negative widthGap counts as zero, so the width is never less than the cells
        // themselves.
        return getPaddingLeft() + getPaddingRight() + cellCountX * cellWidth
                + (cellCountX - 1) * Math.max(0, widthGap);
    }

    /** Cell cellX, cellY must be on the grid; a negative span covers the whole grid. */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params) {
        // Only the origin cell is checked, and on failure nothing is added; spans are not compared
        // against the grid.
        if (params.cellX < 0 || params.cellX >= cellCountX || params.cellY < 0 || params.cellY >= cellCountY) {
            return false;
        }
        if (params.cellHSpan < 0) {
            params.cellHSpan = cellCountX;
        }
        if (params.cellVSpan < 0) {
            params.cellVSpan = cellCountY;
        }
        // The caller's childId replaces any id the view already had.
        child.setId(childId);
        children.addView(child, index, params);
        return true;
    }

    /** Lays the cells out again once a page has been filled. */
    public void refreshLayout() {
        children.requestLayout();
        children.invalidate();
    }

    /** The left and top of cell index inside the ChildrenLayout, counted row by row. */
    public int[] getCellPosition(int index) {
        // Counted row by row: with 4 columns, index 6 is column 2 of row 1. It uses the resolved
        // gaps, so it is right only after a measure.
        return new int[] {(index % cellCountX) * (cellWidth + widthGap),
                (index / cellCountX) * (cellHeight + heightGap)};
    }

    public ChildrenLayout getChildrenLayout() {
        return children;
    }

    /**
     * Each PageItem call goes to the ChildrenLayout, so counts and indexes cover page content only
     * and never the wrapper.
     */
    @Override
    public int getPageChildCount() {
        return children.getChildCount();
    }

    @Override
    public View getChildOnPageAt(int i) {
        return children.getChildAt(i);
    }

    @Override
    public void removeAllViewsOnPage() {
        children.removeAllViews();
    }

    @Override
    public void removeViewOnPageAt(int i) {
        children.removeViewAt(i);
    }

    @Override
    public int indexOfChildOnPage(View v) {
        return children.indexOfChild(v);
    }

    /**
     * Measured to its cells when the width is AT_MOST, else to the size given. Negative gaps become
     * the free space shared between the cells.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        // A set gap is kept. Otherwise the spare width is split into cellCountX - 1 gaps: 400 px
        // with no padding and four 72 px cells gives (400 - 288) / 3 = 37 px. A single column gets
        // no gap, and a width too small gives zero rather than a negative gap.
        widthGap = originalWidthGap >= 0 ? originalWidthGap : cellCountX > 1
                ? Math.max(0, widthSize - hPadding - cellCountX * cellWidth) / (cellCountX - 1) : 0;
        heightGap = originalHeightGap >= 0 ? originalHeightGap : cellCountY > 1
                ? Math.max(0, heightSize - vPadding - cellCountY * cellHeight) / (cellCountY - 1) : 0;
        // Under AT_MOST the page shrinks to its grid, taking its height from the rows and the
        // resolved row gap; any other mode keeps the given size.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthSize = Math.max(getContentWidth(), getSuggestedMinimumWidth());
            heightSize = vPadding + cellCountY * cellHeight + (cellCountY - 1) * heightGap;
        }
        // The inner layout gets the resolved gaps and is measured exactly to the size less
        // padding.
        children.setCellDimensions(cellWidth, cellHeight, widthGap, heightGap);
        children.measure(MeasureSpec.makeMeasureSpec(widthSize - hPadding, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize - vPadding, MeasureSpec.EXACTLY));
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The inner layout fills this page inside its padding, in this view's own coordinates.
        children.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    /**
     * Cell placement: cellX, cellY and spans in cells; index is the cell's order on the page; x, y
     * are the laid-out pixel position, and oldX/oldY, targetX/targetY, shift and animating carry a
     * reorder animation.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan = 1;
        public int cellVSpan = 1;
        public int index = -1;
        public int x;
        public int y;
        public int oldX;
        public int oldY;
        public int targetX;
        public int targetY;
        public int shift;
        public boolean animating;

        public LayoutParams() {
            // Width and height default to MATCH_PARENT; the cell fields carry the placement.
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            this();
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan, int index) {
            this(cellX, cellY, cellHSpan, cellVSpan);
            this.index = index;
        }
    }
}
