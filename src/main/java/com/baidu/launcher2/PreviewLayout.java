/*
 * Shows the workspace screens as tiles in a fixed 3x3 grid, where the user can open, add, reorder
 * and mark the default screen, and reports each result to the Launcher. initPreviewSize fixes the
 * cell size and slot positions, and preparePreviews then builds the tiles from the Workspace. Each
 * tile carries a PreviewInfo tag holding its slot index and PreviewLayoutParams holding its
 * coordinates. During a drag, onDragOver slides the tiles lying between the old and new slot with
 * a ValueAnimator, and resetAnimateViews commits the shifted indices. A drop then reports the
 * original and current indices and makes the current ones the new baseline.
 */
package com.baidu.launcher2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.baidu.launcher.R;

import java.util.ArrayList;

public class PreviewLayout extends FrameLayout implements DragSource, DropTarget, Preview.ScreenListener {

    /**
     * Grid capacity of 3 columns by 3 rows. posIndex, the tile loop and the add-tile cutoff all
     * depend on it.
     */
    private static final int MAX_SCREEN = 9;

    private Launcher mLauncher;
    private int previewWidth;
    private int previewHeight;
    /**
     * Workspace-to-tile scale. It is negative until preparePreviews first sees a screen, and after
     * that it is reused.
     */
    private float previewScale = -1;

    private DragController mDragController;
    private View mDraggedView;  //view that is being draged now.

    private int hPaddng;
    private int topPadding;
    private int bottomPadding;

    private int hGap;
    private int vGap;

    /**
     * Top-left corner of each slot, indexed by slot number. initPreviewSize fills it and
     * updateTopPadding shifts its y values.
     */
    private int[][] posIndex = new int[MAX_SCREEN][2];

    /**
     * Tag of the tile for the screen that was showing when previews opened. Its currentIndex
     * follows any later reordering.
     */
    private PreviewInfo orignalScreenInfo;
    private PreviewInfo defaultScreenInfo;

    private ArrayList<View> animateViews = new ArrayList<View>();
    /**
     * Slot the dragged tile occupies right now. A slide is only started when the slot under the
     * finger differs from this one.
     */
    private int lastMoveIndex;

    public PreviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout, defStyle, 0);
        // Defaults are in pixels.
        hPaddng = a.getDimensionPixelSize(R.styleable.CellLayout_previewLayoutPaddingHorizontal, 10);
        topPadding = a.getDimensionPixelSize(R.styleable.CellLayout_previewLayoutPaddingTop, 30);
        bottomPadding = a.getDimensionPixelSize(R.styleable.CellLayout_previewLayoutPaddingBottom, 30);
        hGap = a.getDimensionPixelSize(R.styleable.CellLayout_previewLayoutWidthGap, 8);
        vGap = a.getDimensionPixelSize(R.styleable.CellLayout_previewLayoutHeightGap, 8);
        a.recycle();
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewLayout(Context context) {
        this(context, null);
    }

    void setLauncher(Launcher l) {
        mLauncher = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call sizes this layout itself. Each child is then forced to exactly one cell
        // size, whatever its layout params request.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int wSpec = MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY);
            int hSpec = MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY);
            getChildAt(i).measure(wSpec, hSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof PreviewLayoutParams) {
                PreviewLayoutParams lp = (PreviewLayoutParams)params;

                // A sliding tile is placed at its interpolated position, and any other tile at its
                // resting slot.
                if (lp.animating) {
                    child.layout(lp.animationX, lp.animationY, lp.animationX + previewWidth, lp.animationY + previewHeight);
                } else {
                    child.layout(lp.originalX, lp.originalY,
                            lp.originalX + previewWidth, lp.originalY + previewHeight);
                }
            }
        }
    }

    /**
     * Runs only while a cell size is still zero, so later calls keep the first values. Example:
     * width 720 with the pixel defaults gives (720 - 20 - 16) / 3 = 228 per tile, and slot 4
     * (middle column) sits at x = 10 + 1 * (8 + 228) = 246.
     */
    void initPreviewSize(int width, int height) {
        if (previewWidth == 0 || previewHeight == 0) {
            previewWidth = (width - hPaddng * 2 - hGap * 2) / 3;
            previewHeight = (height - topPadding - bottomPadding - vGap * 2) / 3;

            for (int i = 0; i < posIndex.length; i++) {
                int pos[] = posIndex[i];
                pos[0] = hPaddng + (i % 3) * (hGap + previewWidth);
                pos[1] = topPadding + (i / 3) * (vGap + previewHeight);
            }
        }
    }

    /**
     * Rebuilds all nine tiles: one thumbnail per existing screen, an add tile right after them,
     * and empty placeholders in the remaining slots. Sizes and slot positions come from
     * initPreviewSize, so that method has to run first.
     */
    public void preparePreviews(Workspace workspace) {
        removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(mContext);

        final int currentScreen = workspace.getCurrentScreen();
        final int childCount = workspace.getChildCount();

        // The scale makes a whole screen fit inside one tile on both axes. It is measured on the
        // first screen, only once, and only when a screen exists.
        if (childCount > 0 && previewScale < 0.1) {
            View contentView = workspace.getChildAt(0);
            previewScale = Math.min(previewWidth / (float)contentView.getWidth(), previewHeight / (float)contentView.getHeight());
        }

        for (int i = 0; i < MAX_SCREEN; i++) {
            Preview preview = (Preview)inflater.inflate(R.layout.preview_item, null);

            int[] pos = posIndex[i];
            PreviewLayoutParams lp = new PreviewLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.originalX = pos[0];
            lp.originalY = pos[1];

            PreviewInfo info = new PreviewInfo();
            info.currentIndex = i;
            info.originalIndex = i;
            preview.setTag(info);

            // Remembers the open screen's tag so getOrinalScreen can report where that screen ends
            // up after reordering.
            if (i == currentScreen) {
                orignalScreenInfo = info;
            }

            if (i == Utilities.DEFAULT_SCREEN) {
                defaultScreenInfo = info;
                preview.updateBottomIcon(true);
            }

            // Slots below childCount are real screens (the current one gets the blue background),
            // the slot equal to childCount becomes the add tile, and any later slots stay empty.
            if (i < childCount) {
                lp.layoutType = PreviewLayoutParams.LAYOUT_TYPE_NORMAL;
                preview.setBackgroundResource(R.drawable.home_preview_normal_background);
                preview.setImage(getPreviewImage((CellLayout)workspace.getChildAt(i)));

                if (currentScreen == i) {
                    preview.setBackgroundResource(R.drawable.home_preview_none_background_blue);
                }
            } else if (i == childCount) {
                preview.setBackgroundResource(R.drawable.home_preview_none_background);
                preview.setImageResource(R.drawable.home_preview_icon_add);
                lp.layoutType = PreviewLayoutParams.LAYOUT_TYPE_ADD;
            } else {
                preview.setBackgroundResource(R.drawable.home_preview_none_background_normal);
                lp.layoutType = PreviewLayoutParams.LAYOUT_TYPE_NONE;
            }

            // The default-screen icon is shown only on real screens.
            preview.setBottomVisible(lp.layoutType == PreviewLayoutParams.LAYOUT_TYPE_NORMAL);
            preview.setScreenListener(this);
            addView(preview, lp);
        }

        requestLayout();
    }

    /**
     * Pivot point for scaling toward tile index. Column 0 pivots on the tile's left edge, column 1
     * on its centre and column 2 on its right edge, and rows work the same way, before a fraction
     * of the padding is added. Example: slot 0 gives (originalX + 0.5 * hPaddng, originalY + 0.5 *
     * topPadding). With no child at index, the result is (0, 0).
     */
    float[] getPivot(int index) {
        float pivot[] = new float[2];
        View child = getChildAt(index);

        int hIndex = index % 3;
        int vIndex = index / 3;

        if (child != null) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();

            if (lp instanceof PreviewLayoutParams) {
                PreviewLayoutParams ppLp = (PreviewLayoutParams)lp;
                pivot[0] = ppLp.originalX + previewWidth * pivotDelta[hIndex] + padddingDeltaX[hIndex] * hPaddng;
                pivot[1] = ppLp.originalY + previewHeight * pivotDelta[vIndex] + padddingDeltaY[vIndex] * topPadding;
            }
        }

        return pivot;
    }

    /**
     * Inverse of the thumbnail scale, that is, the factor by which a tile must grow to fill a
     * screen.
     */
    float getPreviewScale() {
        return 1 / previewScale;
    }

    private float[] pivotDelta = {0f, 0.5f, 1f};

    private float[] padddingDeltaY = { 0.5f, 0, -0.5f };
    private float[] padddingDeltaX = { 0.5f, -0.5f, -1f };

    /**
     * Draws the screen's children into a tile-sized bitmap. The drawing is centred horizontally,
     * shifted down by the screen's on-screen top minus the status bar, then scaled by
     * previewScale. A null or empty screen returns null, so its tile shows only a background.
     */
    private Bitmap getPreviewImage(CellLayout cellLayout) {
        if (cellLayout == null || cellLayout.getChildCount() == 0) {
            return null;
        }

        int bWidth = previewWidth;
        int bHeight = previewHeight;

        Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int sWidth = (int)(cellLayout.getWidth() * previewScale);

        int[] location = new int[2];
        cellLayout.getLocationOnScreen(location);
        location[1] = location[1] - mLauncher.getStatusBarHeight();

        canvas.save();
        canvas.translate((bWidth - sWidth) / 2f, location[1] * previewScale);
        canvas.scale(previewScale, previewScale);
        // dispatchDraw draws the children only, not the CellLayout's own background.
        cellLayout.dispatchDraw(canvas);
        canvas.restore();

        return bitmap;
    }

    /**
     * A normal tile closes previews and switches to its screen. The add tile asks the Launcher for
     * a new screen, turns itself into an empty normal tile, and hands the add role to the next
     * slot.
     */
    @Override
    public void onScreenClicked(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof PreviewLayoutParams) {
            PreviewLayoutParams pplp = (PreviewLayoutParams)lp;
            PreviewInfo info = (PreviewInfo)v.getTag();
            int index = info.currentIndex;

            switch (pplp.layoutType) {
            case PreviewLayoutParams.LAYOUT_TYPE_NORMAL:
                mLauncher.dismissPreviews(index, true);
                break;
            case PreviewLayoutParams.LAYOUT_TYPE_ADD:
                mLauncher.addScreen();
                Preview addView = (Preview)v;
                addView.setImage(null);
                addView.setBackgroundResource(R.drawable.home_preview_normal_background);
                addView.setBottomVisible(true);
                pplp.layoutType = PreviewLayoutParams.LAYOUT_TYPE_NORMAL;

                // Slot 8 has no following slot, so once nine screens exist no add tile remains.
                if (index < MAX_SCREEN - 1) {
                    Preview view = (Preview)getChildAt(index + 1);
                    PreviewLayoutParams plp = (PreviewLayoutParams)view.getLayoutParams();

                    plp.layoutType = PreviewLayoutParams.LAYOUT_TYPE_ADD;
                    view.setImageResource(R.drawable.home_preview_icon_add);
                    view.setBackgroundResource(R.drawable.home_preview_none_background);
                }
                break;
            }
        }
    }

    /**
     * Only normal tiles start a drag, and the drag payload is the tile's PreviewInfo. Add and
     * empty tiles are hidden for the length of the drag.
     */
    @Override
    public boolean onScreenLongClicked(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof PreviewLayoutParams) {
            PreviewLayoutParams pplp = (PreviewLayoutParams)lp;

            switch (pplp.layoutType) {
            case PreviewLayoutParams.LAYOUT_TYPE_NORMAL:
                mDraggedView = v;
                // The slide logic measures moves from the slot where the drag begins.
                lastMoveIndex = ((PreviewInfo)v.getTag()).currentIndex;
                hideUnusedViews(true);
                mDragController.startDrag(v, this, v.getTag(), 0,
                        mLauncher.getStatusBarHeight());
                return true;
            default:
                break;
            }
        }

        return false;

    }

    /**
     * Saves index as the default screen, then refreshes every home icon.
     */
    @Override
    public void onDefaultScreenChanged(int index) {
        Utilities.updateScreenConfig(Utilities.SCREEN_COUNT, index, mContext);

        updateHomeIcons();
    }

    /**
     * Walks the first SCREEN_COUNT children and marks the one whose current index equals the
     * default screen. Its tag is stored so a later drop can report where the default screen moved.
     */
    private void updateHomeIcons() {
        for (int i = 0; i < Utilities.SCREEN_COUNT; i++) {
            Preview preview = (Preview) getChildAt(i);
            PreviewInfo previewInfo = (PreviewInfo) preview.getTag();
            boolean isDefault = previewInfo.currentIndex == Utilities.DEFAULT_SCREEN;
            if (isDefault) {
                defaultScreenInfo = previewInfo;
            }
            preview.updateBottomIcon(isDefault);
        }
    }

    /**
     * Bounds of slot index in this layout's coordinates, whichever tile occupies it.
     */
    public RectF getPreviewRect(int index) {
        int[] pos = posIndex[index];
        return new RectF(pos[0], pos[1], pos[0] + previewWidth, pos[1] + previewHeight);
    }

    /**
     * Ends any running slide first so the indices are committed. The drag image is then animated
     * back onto the dragged tile's resting slot, and the move is reported to the Launcher.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (animator != null) {
            animator.end();
        }

        if (mDraggedView != null) {
            int destPoints[] = new int[2];

            int delta = -mLauncher.getStatusBarHeight();

            PreviewInfo info = (PreviewInfo)mDraggedView.getTag();
            PreviewLayoutParams lp = (PreviewLayoutParams)mDraggedView.getLayoutParams();

            destPoints[0] = lp.originalX;
            destPoints[1] = lp.originalY + delta;

            // Centres the drag image over the tile. Example: a drag view 260 tall over a 228 tall
            // tile moves the target up by 16.
            destPoints[1] -= (dragView.getMeasuredHeight() - previewHeight) / 2;
            destPoints[0] -= (dragView.getMeasuredWidth() - previewWidth) / 2;

            mLauncher.getDragLayer().animateViewIntoPosition(dragView, mDraggedView, destPoints, null, null, delta);

            // Falls back to the configured default when no tile has been marked as default.
            int originalDefaultIndex = (defaultScreenInfo != null) ? defaultScreenInfo.currentIndex : Utilities.DEFAULT_SCREEN;
            mLauncher.changeScreensOlder(info.originalIndex, info.currentIndex, originalDefaultIndex);
            mDraggedView = null;
        }

        hideUnusedViews(false);

        // The current order becomes the baseline that the next drag is measured from.
        for (int i = 0; i < getChildCount(); i++) {
            PreviewInfo info = (PreviewInfo)getChildAt(i).getTag();
            info.originalIndex = info.currentIndex;
        }
    }

    void onDropFromDeleteZone() {
        if (mDraggedView != null) {
            PreviewInfo info = (PreviewInfo)mDraggedView.getTag();
            int originalDefaultIndex = (defaultScreenInfo != null) ? defaultScreenInfo.currentIndex : Utilities.DEFAULT_SCREEN;
            mLauncher.changeScreensOlder(info.originalIndex, info.currentIndex, originalDefaultIndex);
            mDraggedView = null;
        }
    }

    /**
     * Only non-normal tiles are toggled. INVISIBLE keeps their slots in the layout.
     */
    private void hideUnusedViews(boolean hide) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PreviewLayoutParams lp = (PreviewLayoutParams)child.getLayoutParams();
            if (lp.layoutType != PreviewLayoutParams.LAYOUT_TYPE_NORMAL) {
                child.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {

        // Finds the slot under the point. Slots past the last screen are clamped to the last
        // screen's slot, so a tile never moves into the add or empty slots. A slide starts only
        // when the slot changed and no slide is running. Otherwise the event is ignored and a
        // later move retries.
        if (mDraggedView != null) {
            for (int i = 0; i < posIndex.length; i++) {
                int[] pos = posIndex[i];
                Rect currentRect = new Rect(pos[0], pos[1], pos[0] + previewWidth, pos[1] + previewHeight);
                if (currentRect.contains(x, y)) {
                    final int index = Math.min(i, Utilities.SCREEN_COUNT - 1);
                    if (index != lastMoveIndex) {
                        if (animator != null && (animator.isStarted() || animator.isRunning())) {
                            return;
                        } else {
                            calculateAnimateViews(lastMoveIndex, index);
                            lastMoveIndex = index;

                            postAnimation();
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the tiles between the old and new slot and moves each one slot toward the vacated one.
     * Example: going from 1 to 3 moves the tiles in slots 2 and 3 to 1 and 2 (step -1). Going from
     * 3 to 1 moves the tiles in slots 1 and 2 to 2 and 3 (step +1). The dragged tile is excluded.
     */
    private void calculateAnimateViews(int lastMoveIndex, int index) {
        boolean increased = index > lastMoveIndex;

        int step = increased ? -1 : 1;
        int startIndex = increased ? lastMoveIndex + 1 : index;
        int endIndex = increased ? index + 1 : lastMoveIndex;

        for (int i = startIndex; i < endIndex; i++) {
            View v = getViewByIndex(i);
            if (v != null) {
                PreviewLayoutParams lp = (PreviewLayoutParams)v.getLayoutParams();
                int[] desPos = posIndex[i + step];

                lp.destinationX = desPos[0];
                lp.destinationY = desPos[1];
                lp.animating = true;
                lp.animationStep = step;

                animateViews.add(v);
            }
        }
    }

    /**
     * Linear search for the tile whose currentIndex equals index, or null if there is none.
     */
    private View getViewByIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PreviewInfo info = (PreviewInfo)child.getTag();
            if (info.currentIndex == index) {
                return child;
            }
        }

        return null;
    }

    private ValueAnimator animator;
    /**
     * Each slide runs 200 ms from 0 to 1 and moves every tile in animateViews at once.
     */
    private void postAnimation() {
        if (animator != null) {
            animator.end();
        }

        animator = new ValueAnimator();
        animator.setFloatValues(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();

                for (View animateView : animateViews) {
                    PreviewLayoutParams lp = (PreviewLayoutParams)animateView.getLayoutParams();
                    // Linear interpolation from the resting slot to the destination. For example,
                    // v = 0.5 moving from x 246 to x 10 gives x = 128.
                    lp.animationX = (int)(lp.originalX + (lp.destinationX - lp.originalX) * v);
                    lp.animationY = (int)(lp.originalY + (lp.destinationY - lp.originalY) * v);
                }

                // onLayout reads animationX and animationY, so a relayout is needed on each frame.
                requestLayout();
            }
        });

        // Cancel and end both commit the slide, so no tile is left halfway between slots.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                resetAnimateViews();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetAnimateViews();
            }
        });

        animator.start();
    }

    /**
     * Commits a slide. Each moved tile's destination becomes its resting position and its index
     * shifts by its step. The dragged tile is then placed at lastMoveIndex, both its slot and its
     * index, and the list is cleared for the next slide.
     */
    private void resetAnimateViews() {
        for (View animateView : animateViews) {
            PreviewInfo info = (PreviewInfo)animateView.getTag();

            PreviewLayoutParams lp = (PreviewLayoutParams)animateView.getLayoutParams();
            lp.animating = false;

            lp.originalX = lp.destinationX;
            lp.originalY = lp.destinationY;

            info.currentIndex += lp.animationStep;
        }

        if (mDraggedView != null) {
            PreviewInfo info = (PreviewInfo)mDraggedView.getTag();
            PreviewLayoutParams lp = (PreviewLayoutParams)mDraggedView.getLayoutParams();
            int[] pos = posIndex[lastMoveIndex];
            lp.animating = false;
            lp.originalX = pos[0];
            lp.originalY = pos[1];
            info.currentIndex = lastMoveIndex;
        }

        animateViews.clear();
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }

    /**
     * Only tiles dragged from this layout can be dropped here.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        return source == this;
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    /**
     * currentIndex is the tile's slot now, and originalIndex is its slot when the current drag
     * began. Both stay -1 until preparePreviews sets them.
     */
    public static class PreviewInfo {
        public int currentIndex = -1;
        public int originalIndex = -1;
    }

    @Override
    public void setDragController(DragController dragger) {
        mDragController = dragger;
    }

    /**
     * Handles drops onto the delete zone only. If the drop fails, the tile is shown again, any
     * slide is ended, and the move so far is reported and taken as the new baseline. If it
     * succeeds, only the pending slide is committed and laid out.
     */
    @Override
    public void onDropCompleted(View target, boolean success) {
        if (target instanceof DeleteZoneHome) {
            hideUnusedViews(false);
            if (!success) {
                mDraggedView.setVisibility(View.VISIBLE);
                if (animator != null) {
                    animator.end();
                }

                onDropFromDeleteZone();
                for (int i = 0; i < getChildCount(); i++) {
                    PreviewInfo info = (PreviewInfo)getChildAt(i).getTag();
                    info.originalIndex = info.currentIndex;
                }
            } else {
                resetAnimateViews();
                requestLayout();
            }
        }
    }

    @Override
    public boolean showOnDropFailureAnimation(Object dragInfo, int[] originatorXY) {
        return false;
    }

    private static class PreviewLayoutParams extends FrameLayout.LayoutParams {
        public static final int LAYOUT_TYPE_NORMAL = 0;
        public static final int LAYOUT_TYPE_ADD = 1;
        public static final int LAYOUT_TYPE_NONE = 2;

        /**
         * Added to currentIndex when a slide commits, either +1 or -1.
         */
        private int animationStep = -1;

        public PreviewLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Resting top-left of the tile. The destination and animation fields only matter while
         * animating is true.
         */
        public int originalX;
        public int originalY;
        public int destinationX;
        public int destinationY;
        public int animationX;
        public int animationY;
        public boolean animating = false;
        public int layoutType = LAYOUT_TYPE_NORMAL;
    }

    /**
     * Moves the grid by the status bar height, up when the bar is shown and down when it is
     * hidden. Each call shifts again, so repeated calls with the same flag add up. With no tiles
     * nothing changes.
     */
    public void updateTopPadding(boolean showStatusBar) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        int delta = 0;
        if (showStatusBar) {
            delta = -mLauncher.getStatusBarHeight();
        } else {
            delta = mLauncher.getStatusBarHeight();
        }

        topPadding = topPadding + delta;

        for (int i = 0; i < MAX_SCREEN; i++) {
            posIndex[i][1] = posIndex[i][1] + delta;

            View child = getChildAt(i);
            if (child != null) {
                PreviewLayoutParams lp = (PreviewLayoutParams)child.getLayoutParams();
                lp.originalY = lp.originalY + delta;
            }
        }
        requestLayout();
    }

    /**
     * Slot that now holds the screen which was open when previews appeared, or 0 after dismiss.
     */
    public int getOrinalScreen() {
        return orignalScreenInfo != null ? orignalScreenInfo.currentIndex : 0;
    }

    /**
     * Drops all tiles and per-session state. Cell sizes, slot positions and previewScale are kept.
     */
    public void dismiss() {
        removeAllViews();

        orignalScreenInfo = null;
        defaultScreenInfo = null;
        mDraggedView = null;

        animateViews.clear();
    }

    /**
     * Detaches each tile's listener before removal so removed tiles no longer call back into this
     * layout.
     */
    @Override
    public void removeAllViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ((Preview)child).setScreenListener(null);
        }

        super.removeAllViews();
    }

    /**
     * Shows the tile whose tag is dragInfo again, either growing it from 30% with a fade over 500
     * ms or snapping it to full opacity. It then reports the move and resets the baselines as a
     * drop does. If no tile has that tag, nothing happens.
     */
    public void showDraggedView(Object dragInfo, boolean reScale) {
        PreviewInfo info = null;
        View view = null;
        if (dragInfo instanceof PreviewInfo) {
            info = (PreviewInfo)dragInfo;
            view = findViewWithTag(info);
        }

        if (view != null) {
            view.setVisibility(View.VISIBLE);

            if (reScale) {
                AnimationSet itemSet = new AnimationSet(true);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        0.3f,
                        1f,
                        0.3f,
                        1f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);
                itemSet.addAnimation(alphaAnimation);
                itemSet.addAnimation(scaleAnimation);
                itemSet.setDuration(500L);

                view.startAnimation(itemSet);
            } else {
                view.clearAnimation();
                view.setAlpha(1.0f);
            }

            onDropFromDeleteZone();

            for (int i = 0; i < getChildCount(); i++) {
                PreviewInfo item = (PreviewInfo)getChildAt(i).getTag();
                item.originalIndex = item.currentIndex;
            }
        }
    }
}
