/*
 * Shows the workspace's screens as a 3-by-3 grid of thumbnails and lets the user open, add,
 * reorder and delete screens. bindWorkspace builds nine PreviewItem children. Each child gets a
 * PreviewItemTag with originalIndex (its slot when the last reorder was applied) and currentIndex
 * (its slot now), plus a PreviewLayoutParams holding its committed cell, target cell, cell type
 * and shift state. A long press on a screen cell starts a drag. onDragOver shifts the items
 * between the old and new slot, startScrollAnimation moves them toward their targets, and
 * commitShifts writes the targets back as positions and indices. On drop or a refused drop the
 * reorder goes to the workspace through moveScreen, and every originalIndex is reset to its
 * currentIndex; computeCellSize must run before bindWorkspace, since cell size, positions and
 * scale come from it.
 */
package com.baidu.launcher.ui.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.data.model.DropInfo;
import com.baidu.launcher.ui.anim.OvalAnimator;
import com.baidu.launcher.ui.manager.ManagedView;
import com.baidu.launcher.ui.manager.ViewManager;
import com.baidu.launcher.ui.manager.ViewTransitionParams;
import com.baidu.launcher.ui.common.AlertDialogBuilder;
import com.baidu.launcher.ui.common.SortDialog;
import com.baidu.launcher.ui.dragdrop.DeleteZone;
import com.baidu.launcher.ui.dragdrop.DragController;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.dragdrop.DragView;
import com.baidu.launcher.ui.dragdrop.DropTarget;
import com.baidu.launcher.ui.homeview.CellLayout;
import com.baidu.launcher.ui.homeview.Workspace;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Preview Mode<br>
 * ---------------------<br>
 * 1.Display a grid of page<br>
 * 2.Reorder the pages <br>
 * 3.Create a new page <br>
 * 4.Delete a page <br>
 */
public class Preview extends FrameLayout implements ManagedView, DragSource, DropTarget, ScreenCallbacks {

    /** The context. */
    private Context context;

    /** The view manager. */
    ViewManager viewManager;

    /** The drag controller. */
    private DragController dragController;

    /** The scale. */
    private float scale = -1.0f;

    /** The column offsets . */
    private float[] colOffsets = { 0, 0.5f, 1 };

    /** The row offsets. */
    private float[] rowOffsets = { 0.5f, 0, -0.5f, };

    /** The anchor factors. */
    private float[] anchorFactors = { 0.5f, -0.5f, -1 };

    /** The current tag. */
    private PreviewItemTag currentTag;

    /** The home tag. */
    private PreviewItemTag homeTag;

    /** Dragged view = the current focused view. */
    private View draggedView;

    /** The dragged index. */
    private int draggedIndex;

    /** The cell width. */
    private int cellWidth;

    /** The cell height. */
    private int cellHeight;

    /**
     * Top-left position of each cell: [cell][0] is x, [cell][1] is y.
     */
    private int[][] cellPositions = new int[9][2];

    /** whether the dragged icon can be removed. */
    private boolean canRemove;

    /** The pending shift. */
    private boolean pendingShift;

    /** whether the icons are dropped */
    private boolean dropped;

    /** The dialog. */
    private SortDialog dialog;

    /** The horizontal padding. */
    private int horizontalPadding;

    /** The horizontal spacing. */
    private int horizontalSpacing;

    /** The vertical spacing. */
    private int verticalSpacing;

    /** The top padding. */
    private int topPadding;

    /** The bottom padding. */
    private int bottomPadding;

    /** The scroll animator. */
    private OvalAnimator scrollAnimator;

    /**
     * Views moved by the current shift. shiftView fills the list, ScrollUpdateListener reads it
     * each frame, and commitShifts and clearPreview empty it.
     */
    ArrayList shiftedViews = new ArrayList();
    /**
     * Half-open range [shiftStart, shiftEnd) of screen indices moved by the last shiftViews call;
     * commitShifts checks it for its status-bar special case.
     */
    private int shiftStart;
    private int shiftEnd;

    /**
     * Instantiates a new preview.
     * 
     * @param context
     *            the context
     */
    public Preview(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new preview.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public Preview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new preview.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public Preview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Padding and spacing are read by index from R.styleable.CellLayout; the defaults are
        // returned as plain pixels, not scaled dp.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout, defStyle, 0);

        // Indices 0 to 4 of the styleable are top padding, bottom padding, side padding,
        // horizontal spacing and vertical spacing; the second argument is used when the attribute
        // is absent.
        horizontalPadding = a.getDimensionPixelSize(2, 10);
        topPadding = a.getDimensionPixelSize(0, 30);
        bottomPadding = a.getDimensionPixelSize(1, 30);

        horizontalSpacing = a.getDimensionPixelSize(3, 8);
        verticalSpacing = a.getDimensionPixelSize(4, 8);

        // The TypedArray goes back to the shared pool here and must not be read afterwards, so all
        // five values are copied into fields first.
        a.recycle();
    };

    /**
     * returns the bitmap representation of the cell layout.
     * 
     * @param layout
     *            the layout
     * @return the bitmap
     */
    private Bitmap captureLayout(CellLayout layout) {

        // A missing or empty layout gives no bitmap, so a screen without items shows only its
        // background in the grid.
        if (layout == null || layout.getChildCount() == 0) {
            return null;
        }

        Bitmap bitmap = null;

        // Computes the cell size lazily if it is still zero, for example when the workspace was
        // not yet measured at onShow; if it stays zero, null is returned.
        if (cellWidth <= 0 || cellHeight <= 0) {
            computeCellSize();
        }

        if (cellWidth > 0 && cellHeight > 0) {
            bitmap = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);

            // scale the cell layout down to fit the preview cell
            int layoutWidth = (int) (layout.getWidth() * scale);

            // The layout's top on screen, minus the status bar, is scaled too, so the thumbnail
            // keeps the layout's vertical offset within the window. The x shift centres it: with a
            // 228px cell and a 720px layout at scale 0.3 (216px wide), the translate is (228 -
            // 216) / 2 = 6px.
            int[] location = new int[2];
            layout.getLocationOnScreen(location);
            location[1] -= viewManager.getStatusBarHeight();

            // save and restore limit the translate and scale to this one draw, so the canvas
            // matrix is back to identity afterwards.
            c.save();
            c.translate((cellWidth - layoutWidth) / 2f, location[1] * scale);
            c.scale(scale, scale);
            // dispatchDraw draws the layout's children onto the bitmap through the scaled canvas,
            // not the layout's own background.
            layout.dispatchDraw(c);
            c.restore();
        }

        return bitmap;
    }

    /**
     * Shift the views in the preview grid.
     * 
     * @param start
     *            the start position
     * @param end
     *            the end position
     */
    private void shiftViews(int start, int end) {

        // Dragging from 2 to 5 gives step -1 and range [3, 6), so screens 3, 4 and 5 each move
        // back one cell to 2, 3 and 4, opening slot 5. Dragging from 5 to 2 gives step +1 and
        // range [2, 5), so screens 2, 3 and 4 move to 3, 4 and 5. The dragged item keeps index
        // start during the shift, and that index is outside the range both times.
        boolean shiftRight = end > start;
        int shiftStep = shiftRight ? -1 : 1;
        int shiftStart = (shiftRight ? start + 1 : end);
        int shiftEnd = (shiftRight ? end + 1 : start);

        // The fields keep the last range for commitShifts; the locals here shadow them.
        this.shiftStart = shiftStart;
        this.shiftEnd = shiftEnd;

        for (int s = shiftStart; s < shiftEnd; s++) {
            View v = findItemByScreen(s);
            // Indices with no item (past the ninth cell) are skipped.
            if (v != null) {
                shiftView(v, s, shiftStep);
            }
        }
    }

    /**
     * Moves the view of screen s by shiftStep cells and records it as shifted.
     */
    private void shiftView(View v, int s, int shiftStep) {
        // Only the target changes here. The committed x and y stay as they are until commitShifts,
        // and isShifting makes onLayout place the view at the animated shiftedX and shiftedY
        // instead.
        PreviewLayoutParams lp = (PreviewLayoutParams) v.getLayoutParams();
        int[] pos = cellPositions[s + shiftStep];
        lp.targetX = pos[0];
        lp.targetY = pos[1];
        lp.isShifting = true;
        lp.shiftStep = shiftStep;
        shiftedViews.add(v);
    }

    /**
     * Sets the items hidden/visible for this grid.
     * 
     * @param hidden
     *            the hidden
     */
    private void setItemsHidden(boolean hidden) {

        // Called with true when a drag starts and with false on drop and on drop completion, so
        // during a drag only screen thumbnails remain.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PreviewLayoutParams lp = (PreviewLayoutParams) child.getLayoutParams();
            // only cells that are not normal screens are hidden
            if (lp.cellType != 0) {
                child.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Find item by screen.
     * 
     * @param screen
     *            the screen
     * @return the view
     */
    private View findItemByScreen(int screen) {
        // Matches the logical screen index, not the child order, which never changes after
        // bindWorkspace; returns null if no item has that index. Every child must carry a
        // PreviewItemTag tag.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PreviewItemTag tag = (PreviewItemTag) child.getTag();
            if (tag.currentIndex == screen) {
                return child;
            }
        }
        return null;
    }

    /**
     * Update the highlight border.
     */
    private void updateHighlight() {
        // Walks the first screenCount children in child order, so screenCount must not exceed the 9
        // cells. homeTag moves to whichever item now has the home screen's index.
        for (int i = 0; i < LauncherConfig.screenCount; i++) {
            // Assumes each of the first screenCount children is a PreviewItem carrying a
            // PreviewItemTag.
            PreviewItem item = (PreviewItem) getChildAt(i);
            PreviewItemTag tag = (PreviewItemTag) item.getTag();
            boolean currentHome = tag.currentIndex == LauncherConfig.homeScreen;
            if (currentHome) {
                homeTag = tag;
            }
            // The item whose index matches the home screen gets the default-screen marker and
            // every other one the normal marker, so moving the home screen moves the marker too.
            item.setDefaultScreen(currentHome);
        }
    }

    /**
     * Start the views scroll animation.
     */
    private void startScrollAnimation() {
        // Cancelling a running animator fires ScrollEndListener, which commits that earlier shift
        // before the new animator starts.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = new OvalAnimator();
        // The animated fraction goes from 0 to 1 over 200 ms. ScrollUpdateListener uses it to move
        // each shifted view, and ScrollEndListener commits on end or on cancel.
        scrollAnimator.setValues(0, 1);
        scrollAnimator.setDuration(200);
        scrollAnimator.addUpdateListener(new ScrollUpdateListener(this));
        scrollAnimator.addListener(new ScrollEndListener(this));
        scrollAnimator.start();
    }

    /**
     * Open a screen specified by given index.
     * 
     * @param screen
     *            the screen
     */
    private void openScreen(int screen) {

        // The home view gets a DropInfo with this screen's cell bounds and index, so its animated
        // transition can start from that thumbnail.
        ViewTransitionParams request = new ViewTransitionParams();
        request.animated = true;

        DropInfo dropInfo = new DropInfo();
        dropInfo.bounds = getCellBounds(screen);
        dropInfo.screen = screen;

        request.data = dropInfo;
        viewManager.showView(R.id.home, request);
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onWorkspaceChanged(int screen) {
        // Only logs; the grid is rebuilt on the next onShow, not here.
        Log.d("Preview", "onWorkspaceChanged");
    }

    @Override
    public void onAppEvent(AppEvent event, Intent intent) {
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {

        Log.d("Preview", "onDrop " + source.getClass().getSimpleName());
        // Cancelling commits any pending shift through ScrollEndListener, so the tags hold their
        // final indices before moveScreen runs below.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        if (draggedView != null) {
            // loc is the dragged cell's top-left, moved up by the status bar height. It is then
            // offset by half the size difference between drag view and cell, so their centres
            // meet: a drag view 20px taller than the cell moves loc up 10px.
            int titleHeight = viewManager.getStatusBarHeight();
            int yDelta = -titleHeight;
            PreviewItemTag tag = (PreviewItemTag) draggedView.getTag();

            PreviewLayoutParams lp = (PreviewLayoutParams) draggedView.getLayoutParams();
            int[] loc = new int[] { lp.x, lp.y + yDelta };
            int dragHeight = dragView.getMeasuredHeight();
            loc[1] -= (dragHeight - cellHeight) / 2;
            loc[0] -= (dragView.getMeasuredWidth() - cellWidth) / 2;

            viewManager.getDragLayer().animateViewIntoPosition(dragView, draggedView, loc, null, null, null, 1, yDelta);
            // homeTag follows wherever the home screen moved; without it the configured home index
            // is passed.
            int home = homeTag == null ? LauncherConfig.homeScreen : homeTag.currentIndex;
            // Applies the whole drag to the workspace in one move, from the slot at drag start to
            // the final slot.
            viewManager.getWorkspace().moveScreen(tag.originalIndex, tag.currentIndex, home);
        }
        setItemsHidden(false);

        // Every tag now takes its current slot as its original one, so the next drag or moveScreen
        // starts from the new order.
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            PreviewItemTag tag = (PreviewItemTag) item.getTag();
            tag.originalIndex = tag.currentIndex;
        }

        // Tells onDropCompleted that this view already handled the drop and the workspace is
        // updated.
        dropped = true;
    }

    @Override
    public boolean showOnDropFailureAnimation(Object object, int[] position) {
        return false;
    }

    @Override
    public void onFlingToDelete(DragSource source, Object object, int x, int y, PointF velocity) {
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Only reacts to drags this preview started; draggedView is set in onItemLongClick.
        if (draggedView != null) {
            // Each of the nine cells is hit-tested against the pointer. A hit on a cell past the
            // last screen is clamped to the last screen: with 4 screens, hovering cell 7 targets
            // screen 3.
            for (int i = 0; i < cellPositions.length; i++) {
                int[] pos = cellPositions[i];
                Rect r = new Rect(pos[0], pos[1], pos[0] + cellWidth, pos[1] + cellHeight);
                if (r.contains(x, y)) {
                    int targetScreen = Math.min(i, LauncherConfig.screenCount - 1);
                    if (targetScreen != draggedIndex) {
                        // No new shift starts while the previous one is still animating, so the
                        // pointer must move again after it ends to shift once more.
                        if (scrollAnimator != null && (scrollAnimator.isRunning() || scrollAnimator.isStarted())) {
                            return;
                        }
                        shiftViews(draggedIndex, targetScreen);
                        // draggedIndex changes before the animation, so the next shift starts from
                        // the new slot and commitShifts puts the dragged item there.
                        draggedIndex = targetScreen;
                        startScrollAnimation();
                    }
                }
            }
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Only drags that started in this preview are accepted.
        return source == this;
    }

    @Override
    public View createMenuView(View.OnClickListener listener) {
        return null;
    }

    public int getID() {
        return R.id.preview;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed absolutely at cell size. A shifting child goes to its animated
        // shiftedX and shiftedY, the others to their committed x and y; children with other params
        // are not laid out.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof PreviewLayoutParams) {
                PreviewLayoutParams pp = (PreviewLayoutParams) lp;
                if (pp.isShifting) {
                    child.layout(pp.shiftedX, pp.shiftedY, pp.shiftedX + cellWidth, pp.shiftedY + cellHeight);
                } else {
                    child.layout(pp.x, pp.y, pp.x + cellWidth, pp.y + cellHeight);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each child is measured to exactly one cell, whatever its MATCH_PARENT params ask for.
        for (int j = 0; j < getChildCount(); j++) {
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

            getChildAt(j).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    /**
     * Compute the size of the cell.
     */
    public void computeCellSize() {
        // Without a workspace nothing changes and the cell size stays zero.
        Workspace workspace = viewManager.getWorkspace();
        if (workspace != null) {
            int wSize = workspace.getMeasuredWidth();
            int hSize = workspace.getMeasuredHeight();

            // Computed once: after the first non-zero result, later calls keep that size and those
            // positions even if the workspace is resized.
            if (cellWidth == 0 || cellHeight == 0) {
                // Three columns: the width less two side paddings and two gaps, divided by 3. A
                // 720px width with padding 10 and spacing 8 gives (720 - 20 - 16) / 3 = 228.
                cellWidth = (wSize - horizontalPadding * 2 - horizontalSpacing * 2) / 3;
                cellHeight = (hSize - topPadding - bottomPadding - verticalSpacing * 2) / 3;

                for (int i = 0; i < cellPositions.length; i++) {
                    int[] pos = cellPositions[i];
                    // i % 3 is the column and i / 3 the row. With the numbers above, cell 4 is at
                    // x = 10 + 1 * (8 + 228) = 246.
                    pos[0] = horizontalPadding + (i % 3) * (horizontalSpacing + cellWidth);
                    pos[1] = topPadding + (i / 3) * (cellHeight + verticalSpacing);
                }
            }
        }
    }

    @Override
    public boolean isFlingToDeleteEnabled() {
        return true;
    }

    /**
     * Bind the the item of preview to workspace.
     * 
     * @param workspace
     *            the workspace
     */
    public void bindWorkspace(Workspace workspace) {
        // Rebuilds the grid from scratch; the removeAllViews override first detaches this listener
        // from the old items.
        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        int currentScreen = workspace.getCurrentScreen();
        int screens = workspace.getChildCount();
        // The scale starts at -1 and is set once, from the first screen's size, to the tighter of
        // the two ratios. With a 228x300 cell and a 720x1000 layout: 220/720 = 0.306 and 300/1000
        // = 0.3, so the scale is 0.3.
        if (screens > 0 && scale < 0.1) {
            View layout = workspace.getChildAt(0);
            int layoutWidth = layout.getWidth();
            int layoutHeight = layout.getHeight();

            int scaledWidth = cellWidth - 8;
            int scaledHeight = cellHeight;

            float widthScale = (float) scaledWidth / layoutWidth;
            float heightScale = (float) scaledHeight / layoutHeight;

            scale = Math.min(widthScale, heightScale);
        }

        // Always nine cells, one per grid slot, so child order and index match right after
        // binding.
        for (int i = 0; i < 9; i++) {
            View item = inflater.inflate(R.layout.preview_item, null);
            int[] pos = cellPositions[i];

            PreviewLayoutParams lp = new PreviewLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.x = pos[0];
            lp.y = pos[1];

            PreviewItemTag tag = new PreviewItemTag();
            tag.currentIndex = i;
            tag.originalIndex = i;
            item.setTag(tag);

            // currentTag marks the screen shown before the preview opened; getOriginalScreen
            // follows it through later reorders.
            if (i == currentScreen) {
                currentTag = tag;
            }

            if (i == LauncherConfig.homeScreen) {
                homeTag = tag;
                ((PreviewItem) item).setDefaultScreen(true);
            }

            // Slots below the screen count are screen cells (type 0), the first slot after them is
            // the add cell (type 1), and the rest are empty (type 2). With 4 screens, 0 to 3 are
            // screens, 4 adds and 5 to 8 are empty.
            if (i < screens) {
                // normal screen cell
                lp.cellType = 0;
                item.setBackgroundResource(R.drawable.home_preview_normal_background);
                ((PreviewItem) item).setImage(captureLayout((CellLayout) workspace.getChildAt(i)));
                if (currentScreen == i) {
                    // The current screen's cell gets the blue background in place of the normal
                    // one set just above.
                    item.setBackgroundResource(R.drawable.home_preview_none_background_blue);
                }
            } else if (i == screens) {
                // cell for adding a new screen
                item.setBackgroundResource(R.drawable.home_preview_none_background);
                ((PreviewItem) item).setImageResource(R.drawable.home_preview_icon_add);
                lp.cellType = 1;
            } else {
                // empty cell
                item.setBackgroundResource(R.drawable.home_preview_none_background_normal);
                lp.cellType = 2;
            }
            ((PreviewItem) item).setBottomVisible(lp.cellType == 0);
            ((PreviewItem) item).setScreenListener(this);
            // Added with PreviewLayoutParams, which onLayout, onItemClicked and the drag code all
            // read back by casting.
            addView(item, lp);
        }

        // The workspace keeps a reference to this preview.
        workspace.setPreview(this);
        requestLayout();
    }

    /**
     * Show delete dialog to delete an workspace screen.
     * 
     * @param tag
     *            the cell tag
     */
    public void showDeleteDialog(PreviewItemTag tag) {

        // Cancelling the dialog and its negative button both bring the cell back through
        // animateItemIn. The positive button removes the screen at the tag's original index and
        // rebuilds the grid.
        dialog = new AlertDialogBuilder(context).setTitle(R.string.delete).setMessage(R.string.delete_confirm)
                .setOnCancelListener(new DeleteDialogListener(this, tag)).setNegativeButton(android.R.string.cancel, new CancelClickListener(this, tag))
                .setPositiveButton(android.R.string.ok, new OkClickListener(this, tag)).create();

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.trans);
        dialog.show();
    }

    public int getOriginalScreen() {
        // Index of the screen that was current when the grid was bound, following its later moves;
        // 0 when nothing is bound.
        return currentTag == null ? 0 : currentTag.currentIndex;
    }

    /**
     * Animate item in.
     * 
     * @param tag
     *            the tag
     * @param animate
     *            the animate
     */
    public void animateItemIn(Object tag, boolean animate) {
        // Only PreviewItemTag tags are looked up; any other tag, or no match, makes this a no-op.
        View v = tag instanceof PreviewItemTag ? findViewWithTag(tag) : null;

        if (v != null) {
            v.setVisibility(View.VISIBLE);

            // Fades in and grows from 30% to full size around the cell centre over 500 ms.
            if (animate) {
                AnimationSet as = new AnimationSet(true);
                Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                as.addAnimation(fadeInAnimation);
                as.addAnimation(scaleAnimation);
                as.setDuration(500);
                v.startAnimation(as);
            } else {
                // Without animation, any running animation is cleared so the cell shows at once.
                v.clearAnimation();
            }

            // Applies any pending reorder to the workspace, then makes every current slot the
            // original one, as onDrop does.
            notifyWorkspaceMove();
            for (int i = 0; i < getChildCount(); i++) {
                View item = getChildAt(i);
                PreviewItemTag t = (PreviewItemTag) item.getTag();
                t.originalIndex = t.currentIndex;
            }
        }
    }

    @Override
    public void onPageChanged(int screen) {
        // Stores this screen as the home screen and keeps the screen count; updateHighlight then
        // reads LauncherConfig.homeScreen to move the marker.
        LauncherConfig.saveScreenConfig(LauncherConfig.screenCount, screen, context);
        updateHighlight();
    }

    @Override
    public void onHomePressed(boolean animate) {
        // Leaves the preview for the home screen, animated from its thumbnail's cell.
        openScreen(LauncherConfig.homeScreen);
    }

    @Override
    public void onBack() {
        // Back returns to the screen the workspace currently shows.
        openScreen(viewManager.getWorkspace().getCurrentScreen());
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
        Log.d("Preview", "onDropCompleted " + (target == null ? "none" : target.getClass().getSimpleName())
                + ", success " + success);
        // Only the delete zone, or no target (a cancelled or refused fling), is handled; any other
        // target just clears the dropped flag.
        if (target instanceof DeleteZone || target == null) {
            setItemsHidden(false);
            // Rejected by the delete zone, or ended on no target: the dragged screen is shown
            // again and the reorder so far is applied to the workspace.
            if (!success) {
                draggedView.setVisibility(View.VISIBLE);
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                }
                notifyWorkspaceMove();

                for (int i = 0; i < getChildCount(); i++) {
                    View item = getChildAt(i);
                    PreviewItemTag tag = (PreviewItemTag) item.getTag();
                    tag.originalIndex = tag.currentIndex;
                }
            } else {
                // If onDrop already handled this drop, the workspace is updated and only the shift
                // state is committed here.
                if (dropped) {
                    dropped = false;
                    commitShifts();
                } else if (canRemove) {
                    commitShifts();
                } else {
                    // The delete zone accepted a screen that may not be removed. Each item between
                    // the dragged one's original and current slot steps back one cell and index,
                    // and the dragged item returns to its original cell, undoing the reorder.
                    PreviewItemTag tag = (PreviewItemTag) draggedView.getTag();
                    int[] pos;
                    PreviewLayoutParams lp = (PreviewLayoutParams) draggedView.getLayoutParams();
                    // Dragged from 5 to 2: the items now at 3, 4 and 5 step back to 2, 3 and 4, in
                    // ascending order, so no item is found again after its step; then the dragged
                    // item returns to 5.
                    if (tag.currentIndex < tag.originalIndex) {
                        for (int i = tag.currentIndex + 1; i <= tag.originalIndex; i++) {
                            View v = findItemByScreen(i);
                            PreviewItemTag t = (PreviewItemTag) v.getTag();
                            PreviewLayoutParams l = (PreviewLayoutParams) v.getLayoutParams();
                            t.currentIndex--;

                            pos = cellPositions[i - 1];
                            l.isShifting = false;
                            l.x = pos[0];
                            l.y = pos[1];
                        }
                    } else {
                        // Dragged from 2 to 6: the items at 2 through 5 each step forward one cell
                        // and index, from the last, so no item is found again after its step.
                        for (int i = tag.currentIndex - 1; i >= tag.originalIndex; i--) {
                            View v = findItemByScreen(i);
                            PreviewItemTag t = (PreviewItemTag) v.getTag();
                            PreviewLayoutParams l = (PreviewLayoutParams) v.getLayoutParams();
                            t.currentIndex++;
                            pos = cellPositions[i + 1];
                            l.isShifting = false;
                            l.x = pos[0];
                            l.y = pos[1];
                        }
                    }
                    tag.currentIndex = tag.originalIndex;

                    lp.isShifting = false;
                    pos = cellPositions[tag.originalIndex];
                    lp.x = pos[0];
                    lp.y = pos[1];
                }
                // Marks a pending shift for the status-bar adjustment in commitShifts.
                pendingShift = true;

                // Places the restored or committed cells at their new positions.
                requestLayout();
            }
        } else {
            dropped = false;
        }
    }

    /**
     * Commit the drop action after dragging.
     */
    final void commitShifts() {
        // Each shifted view's target becomes its committed position, and its index moves by its
        // step, so tags and positions agree again.
        for (Iterator i = shiftedViews.iterator(); i.hasNext();) {
            View v = (View) i.next();
            PreviewItemTag tag = (PreviewItemTag) v.getTag();
            PreviewLayoutParams lp = (PreviewLayoutParams) v.getLayoutParams();

            lp.isShifting = false;
            lp.x = lp.targetX;

            // Only for a shift covering screen 1 alone, with pendingShift set by onDropCompleted:
            // the y target is moved up by the status bar height and the flags are reset, so this
            // applies once.
            if (shiftStart == 1 && shiftEnd == 2 && pendingShift) {
                lp.y = lp.targetY - viewManager.getStatusBarHeight();
                pendingShift = false;
                shiftStart = 0;
                shiftEnd = 0;
            } else {
                lp.y = lp.targetY;
            }

            tag.currentIndex += lp.shiftStep;
        }

        // The dragged item takes the cell of draggedIndex, which onDragOver already updated, and
        // its tag takes that index.
        if (draggedView != null) {

            PreviewItemTag tag = (PreviewItemTag) draggedView.getTag();
            PreviewLayoutParams lp = (PreviewLayoutParams) draggedView.getLayoutParams();
            int[] pos = cellPositions[draggedIndex];

            lp.isShifting = false;
            lp.x = pos[0];
            lp.y = pos[1];

            tag.currentIndex = draggedIndex;
        }

        // Emptied so later animation frames and commits ignore these views.
        shiftedViews.clear();
    }

    /**
     * Show the preview mode.
     * 
     * @param animate
     *            the animate
     * @param data
     *            the data
     */
    @Override
    public void onShow(boolean animate, Object data) {
        Workspace workspace = viewManager.getWorkspace();
        // Must run before bindWorkspace, which needs the cell size for the thumbnail scale and the
        // cell positions.
        computeCellSize();
        bindWorkspace(workspace);

        // The reciprocal of the thumbnail scale, so the grid starts magnified with the current
        // screen's thumbnail at full size and then shrinks to 1. A scale of 0.3 starts at about
        // 3.33.
        float originalScale = getPreviewScale();
        // Pivot at the current screen's cell, so the zoom seems to come out of that thumbnail.
        float[] pt = getCellCenter(workspace.getCurrentScreen());

        // On Ice Cream Sandwich or later the view's own scale properties are animated. Older
        // versions use a view Animation, whose pivot is given here in pixels.
        if (LauncherApplication.isIceCreamSandwichOrLater()) {
            setPivotX(pt[0]);
            setPivotY(pt[1]);
            ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("scaleX", originalScale, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", originalScale, 1.0f));
            a.setDuration(300);
            a.setInterpolator(new DecelerateInterpolator(1.8f));
            a.start();
        } else {
            Animation anim = new ScaleAnimation(originalScale, 1.0f, originalScale, 1.0f, pt[0], pt[1]);
            anim.setDuration(300);
            anim.setInterpolator(new DecelerateInterpolator(1.8f));
            startAnimation(anim);
        }

        // The workspace takes no touches while the preview covers it; onHide turns them back on.
        workspace.touchEnabled = false;
        workspace.previewShowing = true;
        setVisibility(View.VISIBLE);
    }

    /**
     * Hide the preview mode.
     * 
     * @param animate
     *            the animate
     * @param data
     *            the data
     */
    @Override
    public void onHide(boolean animate, Object data) {
        Workspace workspace = viewManager.getWorkspace();
        // Drops all cells and drag state but keeps the cell size, positions and scale for the next
        // onShow.
        clearPreview();

        workspace.touchEnabled = true;
        workspace.previewShowing = false;
        // An open delete dialog is closed along with the preview.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        setVisibility(View.GONE);
    }

    @Override
    public void onItemClicked(View item) {
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        if (!(lp instanceof PreviewLayoutParams)) {
            return;
        }

        PreviewLayoutParams preViewLP = (PreviewLayoutParams) lp;
        int screen = ((PreviewItemTag) item.getTag()).currentIndex;
        // Type 0 opens the screen, type 1 adds a new blank screen, and type 2 (empty) does
        // nothing.
        switch (preViewLP.cellType) {

            case 0:
                openScreen(((PreviewItemTag) item.getTag()).currentIndex);
                break;

            case 1:
                viewManager.getWorkspace().addNewScreen();
                PreviewItem pi = (PreviewItem) item;
                // The new screen has no items, so its cell shows no thumbnail.
                pi.setImage(null);
                pi.setBackgroundResource(R.drawable.home_preview_normal_background);
                pi.setBottomVisible(true);

                preViewLP.cellType = 0;
                // The next child becomes the add cell. Cell 8 is the last slot, so after it
                // nothing becomes an add cell.
                if (screen < 8) {
                    // the next cell becomes the add cell
                    PreviewItem addItem = (PreviewItem) getChildAt(screen + 1);
                    ViewGroup.LayoutParams lps = addItem.getLayoutParams();
                    ((PreviewLayoutParams) lps).cellType = 1;
                    addItem.setImageResource(R.drawable.home_preview_icon_add);
                    addItem.setBackgroundResource(R.drawable.home_preview_none_background);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemAttached(View item) {
    }

    @Override
    public boolean onItemLongClick(View item) {
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        if (!(lp instanceof PreviewLayoutParams)) {
            return false;
        }

        PreviewLayoutParams preViewLP = (PreviewLayoutParams) lp;
        switch (preViewLP.cellType) {
            case 0:
                // Only screen cells can be dragged. The drag state is recorded first, and
                // canRemove says whether the delete zone may remove this screen. Add and empty
                // cells are hidden, then the drag starts with the tag as its info, offset by the
                // status bar height.
                draggedView = item;
                draggedIndex = ((PreviewItemTag) item.getTag()).currentIndex;
                canRemove = viewManager.canRemoveScreen(((PreviewItemTag) item.getTag()).currentIndex);
                setItemsHidden(true);
                dragController.startDrag(item, this, item.getTag(), 0, viewManager.getStatusBarHeight(), true, true);
                return true;
            default:
                return false;
        }
    }

    /**
     * Gets the cell position for preview item.
     * 
     * @param screen
     *            the screen
     * @return the cell center
     */
    public float[] getCellCenter(int screen) {
        // The point is built from the child at this position in child order; with no such child,
        // (0, 0) is returned.
        float[] pos = new float[2];
        View target = getChildAt(screen);
        int col = screen % 3;
        int row = screen / 3;

        if (target != null) {
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            if (lp instanceof PreviewLayoutParams) {
                PreviewLayoutParams l = (PreviewLayoutParams) lp;
                // For cell 4 (column 1, row 1) at x 246, with a 228px cell and padding 10: x = 246
                // + 228 * 0.5 - 0.5 * 10 = 355. The y value uses the row's factors in the same
                // way.
                pos[0] = l.x + cellWidth * colOffsets[col] + anchorFactors[col] * horizontalPadding;
                pos[1] = l.y + cellHeight * colOffsets[row] + rowOffsets[row] * topPadding;
            }
        }

        return pos;
    }

    /**
     * Notify the workspace to perform the move action .
     */
    public void notifyWorkspaceMove() {
        // Does nothing outside a drag; otherwise it makes the same workspace move as onDrop.
        if (draggedView != null) {
            PreviewItemTag tag = (PreviewItemTag) draggedView.getTag();
            int home = homeTag == null ? LauncherConfig.homeScreen : homeTag.currentIndex;
            viewManager.getWorkspace().moveScreen(tag.originalIndex, tag.currentIndex, home);
        }
    }

    /**
     * Gets the cell bounds.
     * 
     * @param screen
     *            the screen
     * @return the cell bounds
     */
    public RectF getCellBounds(int screen) {
        // screen must be 0 to 8, a slot in the grid.
        int[] pos = cellPositions[screen];
        return new RectF(pos[0], pos[1], pos[0] + cellWidth, pos[1] + cellHeight);
    }

    /**
     * Gets the preview scale.
     * 
     * @return the preview scale
     */
    public float getPreviewScale() {
        // Before the first bind, scale is still -1, so this returns -1.
        return 1.0f / scale;
    }

    /**
     * Clear the preview item and reset the data.
     */
    public void clearPreview() {
        // With homeTag null, onDrop and notifyWorkspaceMove fall back to LauncherConfig.homeScreen
        // until the next bind.
        removeAllViews();
        currentTag = null;
        homeTag = null;
        draggedView = null;
        shiftedViews.clear();
    }

    /**
     * Sets the view manager.
     * 
     * @param viewManager
     *            the new view manager
     */
    public void setViewManager(ViewManager viewManager) {
        // Must be called before the preview is shown, since most methods reach the manager. Each
        // call also registers this view as a drop target with the manager's drag controller.
        this.viewManager = viewManager;
        dragController = viewManager.getDragController();
        dragController.addDropTarget(this);
    }

    @Override
    public boolean isDropEnabled() {
        // The preview takes drops only while visible.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void removeAllViews() {
        // Each item's listener is cleared before removal, so clicks on old items no longer reach
        // this preview; every child must be a PreviewItem.
        for (int i = 0; i < getChildCount(); i++) {
            PreviewItem item = (PreviewItem) getChildAt(i);
            item.setScreenListener(null);
        }
        super.removeAllViews();
    }

    /**
     * Shift the layout vertically.
     * 
     * @param upOrDown
     *            up = true, down = false
     */
    public void shiftLayoutVertically(boolean upOrDown) {
        if (getChildCount() == 0) {
            return;
        }

        // Moves topPadding, all nine cell positions and each child's y by the status bar height:
        // up when true, down when false.
        int direction = upOrDown ? -viewManager.getStatusBarHeight() : viewManager.getStatusBarHeight();
        topPadding += direction;
        for (int i = 0; i < 9; i++) {
            int[] pos = cellPositions[i];
            pos[1] += direction;
            View item = getChildAt(i);
            if (item != null) {
                ((PreviewLayoutParams) item.getLayoutParams()).y += direction;
            }
        }
        requestLayout();
    }

    /** Moves the shifting cells a step along their way to their target cells. */
    static class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final Preview preview;

        ScrollUpdateListener(Preview preview) {
            this.preview = preview;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float f = animation.getAnimatedFraction();
            for (Object o : preview.shiftedViews) {
                PreviewLayoutParams lp = (PreviewLayoutParams) ((View) o).getLayoutParams();
                // Linear steps from the committed cell to the target: x 10 toward 246 at fraction
                // 0.5 gives 10 + 236 * 0.5 = 128.
                lp.shiftedX = (int) (lp.x + (lp.targetX - lp.x) * f);
                lp.shiftedY = (int) (lp.y + (lp.targetY - lp.y) * f);
            }
            preview.requestLayout();
        }
    }

    /** A shift that ends or is cancelled is committed, so the indices stay consistent. */
    static class ScrollEndListener extends AnimatorListenerAdapter {
        private final Preview preview;

        ScrollEndListener(Preview preview) {
            this.preview = preview;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // startScrollAnimation and onDrop cancel the animator, and that path commits too, so a
            // cut-short shift still leaves the indices in order.
            commit();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            commit();
        }

        private void commit() {
            preview.commitShifts();
            preview.requestLayout();
        }
    }

    /** The delete dialog was cancelled: the screen's cell comes back. */
    static class DeleteDialogListener implements DialogInterface.OnCancelListener {
        private final Preview preview;
        private final PreviewItemTag tag;

        DeleteDialogListener(Preview preview, PreviewItemTag tag) {
            this.preview = preview;
            this.tag = tag;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Brings the cell back with an animation and applies any pending reorder.
            preview.animateItemIn(tag, true);
        }
    }

    /** The screen is kept: its cell comes back. */
    static class CancelClickListener implements DialogInterface.OnClickListener {
        private final Preview preview;
        private final PreviewItemTag tag;

        CancelClickListener(Preview preview, PreviewItemTag tag) {
            this.preview = preview;
            this.tag = tag;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            preview.animateItemIn(tag, true);
        }
    }

    /** The screen is deleted with its items and the grid is built again. */
    static class OkClickListener implements DialogInterface.OnClickListener {
        private final Preview preview;
        private final PreviewItemTag tag;

        OkClickListener(Preview preview, PreviewItemTag tag) {
            this.preview = preview;
            this.tag = tag;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Workspace workspace = preview.viewManager.getWorkspace();
            // The screen is removed by its original index, its position in the workspace, before
            // the grid is built again.
            workspace.removeScreen(tag.originalIndex);
            preview.bindWorkspace(workspace);
        }
    }
}
