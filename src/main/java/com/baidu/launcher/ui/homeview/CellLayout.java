/*
 * ViewGroup that lays children on a fixed grid sized from LauncherConfig: onMeasure splits the
 * padded area into equal cells and sizes each child to its span, onLayout puts it at its cell's
 * top-left corner. onInterceptTouchEvent only observes touch downs, filling one reused CellInfo
 * stored as the tag, and always returns false. The cell queries build an occupancy array from the
 * children's LayoutParams and search it for free rectangles. Cell sizes are 0 until the first
 * measure.
 */
package com.baidu.launcher.ui.homeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.launcher.config.LauncherConfig;

/**
 * One workspace page: a grid of LauncherConfig.cellCountX by cellCountY cells. Items take a
 * rectangle of cells given by their LayoutParams. On each touch the page records what was hit in
 * its tag, a CellInfo.
 */
public class CellLayout extends ViewGroup {
    /**
     * Read once when the page is constructed; later changes to LauncherConfig's counts don't reach
     * existing pages.
     */
    private final int cellCountX = LauncherConfig.cellCountX;
    private final int cellCountY = LauncherConfig.cellCountY;
    /**
     * Pixel size of one cell, set in onMeasure; integer division drops the remainder, which stays
     * unused at the right and bottom.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * One instance is reused for every touch, so the tag read by others is overwritten by the next
     * down.
     */
    private final CellInfo cellInfo = new CellInfo();
    private final Rect hitRect = new Rect();

    public CellLayout(Context context) {
        super(context);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Public, so the preview and the edit view's thumbnails draw a page's items into a bitmap. */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down is examined, so the hit is recorded before children handle the touch and a
        // later handler, such as the workspace's double-tap check, can read it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Child hit rectangles are in content coordinates, so the scroll offset is added to
            // the event's local position.
            int x = (int) ev.getX() + getScrollX();
            int y = (int) ev.getY() + getScrollY();
            cellInfo.cell = null;
            // Searching from the last child finds the topmost drawn view first where items
            // overlap.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                child.getHitRect(hitRect);
                // Invisible or gone children can't be hit, even inside their old rectangle.
                if (child.getVisibility() == VISIBLE && hitRect.contains(x, y)) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    cellInfo.cell = child;
                    cellInfo.cellX = lp.cellX;
                    cellInfo.cellY = lp.cellY;
                    cellInfo.spanX = lp.spanX;
                    cellInfo.spanY = lp.spanY;
                    break;
                }
            }
            // An empty spot records the single cell under the finger; e.g. with 100px cells and no
            // padding, (250, 130) gives cell (2, 1).
            if (cellInfo.cell == null) {
                int[] cell = new int[2];
                pointToCell(x, y, cell);
                cellInfo.cellX = cell[0];
                cellInfo.cellY = cell[1];
                cellInfo.spanX = 1;
                cellInfo.spanY = 1;
            }
            // The page's index within its parent, the page number in the workspace; screen keeps
            // its old value when the parent is not a ViewGroup.
            if (getParent() instanceof ViewGroup) {
                cellInfo.screen = ((ViewGroup) getParent()).indexOfChild(this);
            }
            setTag(cellInfo);
        }
        return false;
    }

    /** Top-left pixel of a cell, relative to this page. */
    public void cellToPoint(int cellX, int cellY, int[] result) {
        result[0] = getPaddingLeft() + cellX * cellWidth;
        result[1] = getPaddingTop() + cellY * cellHeight;
    }

    /** The pixel rectangle that spanX by spanY cells from (cellX, cellY) cover. */
    public void cellToRect(int cellX, int cellY, int spanX, int spanY, RectF rect) {
        int left = getPaddingLeft() + cellX * cellWidth;
        int top = getPaddingTop() + cellY * cellHeight;
        // E.g. a 2x1 item at (1, 0) with 100px cells and 10px left padding covers left 110 to
        // right 310.
        rect.set(left, top, left + spanX * cellWidth, top + spanY * cellHeight);
    }

    /** The cell under a pixel of this page, clamped to the grid. */
    public void pointToCell(int x, int y, int[] result) {
        // A zero cell size, before the first measure, maps every point to 0 instead of dividing by
        // zero; points left of or above the padding give quotients of 0 or below that the clamp
        // turns into 0.
        result[0] = cellWidth == 0 ? 0 : (x - getPaddingLeft()) / cellWidth;
        result[1] = cellHeight == 0 ? 0 : (y - getPaddingTop()) / cellHeight;
        // Points beyond the last column or row map to the edge cell; e.g. with 4 columns any x far
        // to the right gives column 3.
        result[0] = Math.max(0, Math.min(result[0], cellCountX - 1));
        result[1] = Math.max(0, Math.min(result[1], cellCountY - 1));
    }

    /** Marks the cells taken by the items of this page, leaving out ignore (may be null). */
    public boolean[][] getOccupied(View ignore) {
        boolean[][] occupied = new boolean[cellCountX][cellCountY];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The workspace passes the dragged item here, so its own cells count as free for its
            // drop.
            if (child == ignore) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Spans reaching past the right or bottom edge are cut at the grid so they stay inside
            // the array.
            for (int x = lp.cellX; x < lp.cellX + lp.spanX && x < cellCountX; x++) {
                for (int y = lp.cellY; y < lp.cellY + lp.spanY && y < cellCountY; y++) {
                    occupied[x][y] = true;
                }
            }
        }
        return occupied;
    }

    /** Writes the first free place for the span into cellXY; false when the page is full. */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        // Scans in row order, so the result is the topmost, then leftmost, free place.
        return findVacantCell(cellXY, spanX, spanY, cellCountX, cellCountY, getOccupied(null));
    }

    /**
     * The free place for the span nearest to (cellX, cellY), the item ignore not counted as an
     * obstacle. False when the page has no room.
     */
    public boolean findNearestVacantCell(int cellX, int cellY, int spanX, int spanY, View ignore,
            int[] result) {
        boolean[][] occupied = getOccupied(ignore);
        // Squared distance from the wanted top-left cell; best stays MAX_VALUE only when nothing
        // fits, which gives the return value, and result is then left as the caller set it.
        int best = Integer.MAX_VALUE;
        // Top-left corners run only where the span fits, so a span larger than the grid finds
        // nothing.
        for (int y = 0; y + spanY <= cellCountY; y++) {
            for (int x = 0; x + spanX <= cellCountX; x++) {
                int d = (x - cellX) * (x - cellX) + (y - cellY) * (y - cellY);
                // Strict less-than keeps the earliest of equally near places; e.g. target (1, 1)
                // with only (0, 1) and (2, 1) free picks (0, 1).
                if (d < best && isVacant(x, y, spanX, spanY, occupied)) {
                    best = d;
                    result[0] = x;
                    result[1] = y;
                }
            }
        }
        return best != Integer.MAX_VALUE;
    }

    /**
     * Finds the first place, row by row, where spanX by spanY cells are all free in occupied
     * (indexed [x][y]) and writes it into vacant.
     */
    public static boolean findVacantCell(int[] vacant, int spanX, int spanY, int xCount,
            int yCount, boolean[][] occupied) {
        for (int y = 0; y + spanY <= yCount; y++) {
            for (int x = 0; x + spanX <= xCount; x++) {
                if (isVacant(x, y, spanX, spanY, occupied)) {
                    vacant[0] = x;
                    vacant[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isVacant(int cellX, int cellY, int spanX, int spanY,
            boolean[][] occupied) {
        // No bounds check here: the loop limits in both searches keep x + span within the counts,
        // and occupied must be at least xCount by yCount.
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // E.g. 480px wide, no padding, 4 columns gives 120px cells; 482px gives 120 too, leaving
        // 2px spare.
        cellWidth = (width - getPaddingLeft() - getPaddingRight()) / cellCountX;
        cellHeight = (height - getPaddingTop() - getPaddingBottom()) / cellCountY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Children are measured exactly to their spans, so their own size wishes don't count.
            child.measure(MeasureSpec.makeMeasureSpec(lp.spanX * cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.spanY * cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int left = getPaddingLeft() + lp.cellX * cellWidth;
                int top = getPaddingTop() + lp.cellY * cellHeight;
                child.layout(left, top, left + child.getMeasuredWidth(),
                        top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without cell params go to cell (0, 0) with a 1x1 span.
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other param types fail this check, so addView converts them through
        // generateLayoutParams(p), which keeps width and height while the cell fields take their
        // defaults, (0, 0) with a 1x1 span.
        return p instanceof LayoutParams;
    }

    /** The cell rectangle an item takes. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int spanX = 1;
        public int spanY = 1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            // Width and height are set to MATCH_PARENT but onMeasure sizes children by span
            // instead.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }
}
