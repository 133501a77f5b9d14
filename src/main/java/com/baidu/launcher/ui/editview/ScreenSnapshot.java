/*
 * Lays out the thumbnail strip between two side pieces and acts as the drop target for drags from
 * the edit list. onMeasure splits the width into a side column, a middle column and another side
 * column, and onLayout places them in that order. During a drag, onDragOver records the thumbnail
 * page under the finger, and acceptDrop and onDrop hand it to the ThumbnailGroup. Hovering past
 * either end of the strip scrolls it one page at a time.
 */
package com.baidu.launcher.ui.editview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.dragdrop.DragView;
import com.baidu.launcher.ui.dragdrop.DropTarget;

public class ScreenSnapshot extends ViewGroup implements DropTarget {

    private ThumbnailGroup      thumbnailGroup;
    private int[]               columnWidths;
    private int[]               rowHeights;
    /**
     * Side column width and side piece height: 16 and 60 unless the left drawable is larger in
     * both.
     */
    private int                 sideWidth;
    private int                 thumbHeight;
    /**
     * -1 when the last drag-over found no thumbnail under the finger.
     */
    private int                 hoverPage;
    /**
     * The group's hit area inset by 10 px on each side, computed on the first drag-over and reused
     * afterwards.
     */
    private Rect                hitRect;
    /**
     * When edge hovering began or last scrolled; Long.MAX_VALUE means no edge is being hovered.
     */
    private long                edgeHoverTime = Long.MAX_VALUE;

    public ScreenSnapshot(Context context) {
        this(context, null);
    }

    public ScreenSnapshot(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHapticFeedbackEnabled(false);
        sideWidth = 16;
        thumbHeight = 60;
    }

    public void scrollToPage(int page) {
        thumbnailGroup.notifyWorkspaceChanged(page);
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset,
                                int yOffset, DragView dragView, Object dragInfo) {
        thumbnailGroup.dropOnPage(dragInfo, hoverPage);
    }

    @Override
    public void onFlingToDelete(DragSource source, Object dragInfo, int xOffset,
                                   int yOffset, PointF relativeDragCenter) {
    }

    public void layoutPreviews(int page) {
        thumbnailGroup.layoutPreviews(page);
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset,
                                int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset,
                               int yOffset, DragView dragView, Object dragInfo) {
        hoverPage = -1;

        if (hitRect == null) {
            hitRect = new Rect();
            thumbnailGroup.getHitRect(hitRect);
            hitRect.left += 10;
            hitRect.right -= 10;
        }

        if (hitRect.contains(x, y)) {
            hoverPage = thumbnailGroup.findHoverPage(x, y,
                    dragInfo);
            edgeHoverTime = Long.MAX_VALUE;
        } else {
            thumbnailGroup.clearHoverState();

            // Hovering beyond the strip's edges pages through the thumbnails.
            if (x < hitRect.left - 5 || x > hitRect.right + 5) {
                long now = System.currentTimeMillis();

                if (now - edgeHoverTime > 300L) {
                    int newPage = thumbnailGroup
                            .getPageForButton((x < getMeasuredWidth() / 2                ) ?
                                    R.id.thumbnail_previous : R.id.thumbnail_next);

                    if (thumbnailGroup.isValidPage(newPage)) {
                        thumbnailGroup.scrollToPage(newPage);
                    }

                    edgeHoverTime = now;
                } else if (edgeHoverTime == Long.MAX_VALUE) {
                    edgeHoverTime = now;
                }
            } else {
                edgeHoverTime = Long.MAX_VALUE;
            }
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset,
                               int yOffset, DragView dragView, Object dragInfo) {
        thumbnailGroup.clearHoverState();
        edgeHoverTime = Long.MAX_VALUE;
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
                              int yOffset, DragView dragView, Object dragInfo) {
        // A drop is refused when the last drag-over found no page.
        return (hoverPage == -1) ? false : thumbnailGroup.tryDropOnPage(
               dragInfo, hoverPage);
    }

    public ThumbnailGroup getThumbnailGroup() {
        return this.thumbnailGroup;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Drawable d = getResources().getDrawable(R.drawable.launcher_edit_add_pages_left_normal);
        if (d != null) {
            int width = d.getIntrinsicWidth();
            int height =  d.getIntrinsicHeight();

            // The drawable's size replaces the defaults only when both dimensions exceed them.
            if (width > 16 && height > 60) {
                sideWidth = width;
                thumbHeight = height;
            }
        }

        thumbnailGroup = (ThumbnailGroup) findViewById(R.id.thumbnail_group);
        thumbnailGroup.setNavigationButtons((ImageView) findViewById(R.id.thumbnail_previous), (ImageView)findViewById(R.id.thumbnail_next));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The side pieces are centred vertically and the middle one starts at 8; for example, a
        // height of 100 with thumbHeight 60 gives tops 20, 8 and 20.
        int y = (getMeasuredHeight() - thumbHeight) / 2;
        int[] childTops = new int[]{y, 8, y};
        int l = 0;
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // A GONE child is skipped without advancing l, so the next visible child takes its x
            // position.
            if (child.getVisibility() != View.GONE) {
                int w = columnWidths[i];
                child.layout(l, childTops[i], l + w, childTops[i] + rowHeights[i]);
                l += w;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize =  MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("ThumbnailTopLayout cannot have UNSPECIFIED dimensions");
        }

        // Three columns and three rows, so the view holds at most three children. For example,
        // 480x100 with side 16 and thumbHeight 60 gives widths 16, 448, 16 and heights 60, 88, 60.
        columnWidths = new int[]{sideWidth, widthSize - sideWidth * 2, sideWidth};
        rowHeights = new int[]{thumbHeight, heightSize - 12, thumbHeight};
        int count = getChildCount();

        for (int i = 0; i < count; ++i) {
            int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidths[i], MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(rowHeights[i], MeasureSpec.EXACTLY);
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean isDropEnabled() {
        // Drops are taken only while the direct parent is visible.
        return (((View) getParent()).getVisibility() == View.VISIBLE);
    }
}
