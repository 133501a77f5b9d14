/*
 * invalidatePageData drives a rebuild: syncPages makes empty pages, they are measured, the current
 * page is clamped and scrolled to, each page gets a dirty flag and loadAssociatedPages fills the
 * pages near the current one. None of this happens until setDataIsReady has been called. Touches
 * go through handleTouch, which moves between a resting and a scrolling state and ends in
 * snapToPage. The Scroller then moves overScrollX frame by frame in computeScroll, which settles
 * on the page, wraps it when looping and loads its neighbours. overScrollX, nextPage and
 * currentPage are shared by both paths, and every page must be a PageItem.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.baidu.launcher.R;

import java.util.ArrayList;

/**
 * Horizontal pager of equal-width pages that are filled lazily: only the current page and its
 * neighbours hold items (loadPage), the others are emptied and marked dirty. A swipe or fling snaps
 * to a page, and with loop scrolling the first and last pages wrap. A long press, or a steep pull
 * on an item, hands the item to beginDragging. Subclasses draw the visible pages themselves in
 * dispatchDraw after calling super, which only applies the scroll effect (screenScrolled).
 */
public abstract class DraggableViewPagger extends ViewGroup
        implements View.OnLongClickListener, View.OnTouchListener {
    /**
     * A touch is either at rest, where items may get long presses and pulls, or scrolling the
     * pages.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final int PAGE_SNAP_DURATION = 550;
    /**
     * Density-independent pixels per second; it is multiplied by density, so the threshold is 1000
     * px/s at density 2.
     */
    private static final int FLING_THRESHOLD_VELOCITY = 500;

    public int cellCountX;
    public int cellCountY;
    /**
     * Kept within 0 to the page count minus one by setCurrentPage, computeScroll and onLayout.
     */
    public int currentPage;
    /** nextPage while no snap runs; -1 is the page left of the first when the pages wrap. */
    public static final int INVALID_PAGE = -2;
    /** Page a running snap ends on, or INVALID_PAGE. */
    public int nextPage = INVALID_PAGE;
    /** Scroll position before clamping to 0..maxScrollX, so overscroll shows here. */
    public int overScrollX;
    /**
     * onLayout sets it to (pages - 1) times the width, which is 960 for three 480 px pages; the
     * scroll is clamped to it unless the pages loop.
     */
    public int maxScrollX;
    /** Space between two pages, so a page plus spacing is the pager's width. */
    public int pageSpacing;
    public int pageLayoutPaddingTop;
    public int pageLayoutPaddingBottom;
    public int pageLayoutPaddingLeft;
    public int pageLayoutPaddingRight;
    /** -1 lets each page spread its free space between the cells. */
    public int pageLayoutWidthGap;
    public int pageLayoutHeightGap;
    public boolean centerPagesVertically = true;
    public boolean fadeInAdjacentScreens = true;
    /** Loop scrolling as set by the user; it applies only where isLoopScrollEnabled allows it. */
    public boolean loopScroll;
    /**
     * Reset to true on each touch that does not catch a snap, and set to false once a swipe
     * starts.
     */
    public boolean allowLongPress = true;
    /** Pages are drawn on hardware layers while they move, where isOverlayEnabled allows it. */
    public boolean useHardwareLayers = true;
    public float density;
    /** One flag per page: true while the page has to be filled again. */
    public ArrayList<Boolean> dirtyPageContent = new ArrayList<Boolean>();
    public Scroller scroller;
    public int[] tempVisiblePagesRange = new int[2];

    private boolean dataReady;
    /**
     * True from the first scroll of a move until finishScroll, so onPageBeginMoving and
     * onPageEndMoving each run once per move.
     */
    private boolean pageMoving;
    private int touchState = TOUCH_STATE_REST;
    private float downMotionX;
    private float downMotionY;
    private float lastMotionX;
    private int touchSlop;
    private int maximumVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Zero until it is set, and then any vertical pull past the touch slop drags.
     */
    private float dragSlopeThreshold;
    private View lastTouchedItem;
    private int lastScreenCenter = -1;
    /**
     * Makes the next draw apply the scroll effect even when the centre has not moved, after pages
     * were rebuilt or reloaded.
     */
    private boolean forceScreenScrolled;

    public DraggableViewPagger(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagedView, 0, 0);
        // When the attributes are absent, the gaps default to -1 and the paddings to 0.
        pageLayoutWidthGap = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutWidthGap, -1);
        pageLayoutHeightGap = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutHeightGap, -1);
        pageLayoutPaddingTop = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutPaddingTop, 0);
        pageLayoutPaddingBottom = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutPaddingBottom, 0);
        pageLayoutPaddingLeft = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutPaddingLeft, 0);
        pageLayoutPaddingRight = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutPaddingRight, 0);
        a.recycle();
        init();
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected void init() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        density = getResources().getDisplayMetrics().density;
    }

    /** The view of page index; pages may sit among the children in another order. */
    public View getPageAt(int index) {
        return getChildAt(indexToPage(index));
    }

    /** The child index of page index. */
    public int indexToPage(int index) {
        return index;
    }

    /** Builds the empty page views for the current data. */
    public abstract void syncPages();

    /** Fills page with its items; immediate when it is the only page loaded now. */
    public abstract void loadPage(int page, boolean immediate);

    /** Applies the scroll effect for a screen centred at screenCenter (scroll x plus half the width). */
    public void screenScrolled(int screenCenter) {
    }

    public void onPageBeginMoving() {
        if (useHardwareLayers && isOverlayEnabled()) {
            for (int i = 0; i < getChildCount(); i++) {
                // Every child gets a hardware layer for the move, not only the visible pages.
                getChildAt(i).setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    public void onPageEndMoving() {
        if (useHardwareLayers && isOverlayEnabled()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setLayerType(LAYER_TYPE_NONE, null);
            }
        }
    }

    /** A snap has ended on newPage; direction is the pages moved, negative to the left. */
    protected void onPageSettle(int oldPage, int newPage, int direction) {
    }

    /** A fling has started a snap. */
    public void onFlingStart() {
    }

    /** The touch has ended or the pager was reset. */
    protected void onReset() {
    }

    /** Starts dragging item v; true when the drag was taken. */
    protected boolean beginDragging(View v) {
        return false;
    }

    /**
     * A move before the pages scroll. A pull steeper than the drag slope threshold, past the touch
     * slop, drags the item the touch started on.
     */
    protected void onTouchMoved(MotionEvent ev) {
        // Example with a threshold of 2: moving 5 px across and 30 px down passes a 16 px slop and
        // 30 > 10, so the item is dragged.
        float xDiff = Math.abs(ev.getX() - downMotionX);
        float yDiff = Math.abs(ev.getY() - downMotionY);
        if (lastTouchedItem != null && yDiff > touchSlop && yDiff > xDiff * dragSlopeThreshold) {
            View item = lastTouchedItem;
            // Cleared before the attempt, so a touch tries to drag its item at most once.
            lastTouchedItem = null;
            if (beginDragging(item)) {
                // Cancelling the pending long press keeps onLongClick from starting a second drag
                // of the same item.
                item.cancelLongPress();
            }
        }
    }

    protected void onTouchUp(MotionEvent ev) {
    }

    public boolean isLoopScrollEnabled() {
        return false;
    }

    public boolean isOverlayEnabled() {
        return true;
    }

    public void setDragSlopeThreshold(float threshold) {
        dragSlopeThreshold = threshold;
    }

    public boolean isDataReady() {
        return dataReady;
    }

    public void setDataIsReady() {
        dataReady = true;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        // Aborting first keeps a running snap from scrolling away from the page set here.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (getChildCount() == 0) {
            return;
        }
        // Out-of-range pages are clamped: 7 with five pages gives 4, and -1 gives 0.
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(currentPage * getPageWidth(), 0);
        invalidate();
    }

    private boolean isLooping() {
        // Looping needs the user setting, the subclass's permission and at least two pages.
        return loopScroll && isLoopScrollEnabled() && getChildCount() > 1;
    }

    private int getPageWidth() {
        return getMeasuredWidth();
    }

    public int getScaledMeasuredWidth(View v) {
        return Math.round(v.getMeasuredWidth() * v.getScaleX());
    }

    /**
     * How far page is from the screen centre, in page widths from -1 to 1: positive when the page
     * is left of the screen. Half a page scrolled towards page 1 gives 0.5 for page 0 and -0.5 for
     * page 1.
     */
    public float getScrollProgress(int screenCenter, View v, int page) {
        int pageCenter = page * getPageWidth() + getPageWidth() / 2;
        // The divisor is the page's scaled width plus the spacing, which equals the pager's width
        // for an unscaled page.
        float progress = (screenCenter - pageCenter) / (float) (getScaledMeasuredWidth(v) + pageSpacing);
        return Math.max(-1f, Math.min(1f, progress));
    }

    /** First and last page that show at the current scroll, or -1 and -1 without pages. */
    public void getVisiblePages(int[] range) {
        int count = getChildCount();
        int width = getPageWidth();
        if (count == 0 || width == 0) {
            range[0] = range[1] = count == 0 ? -1 : currentPage;
            return;
        }
        int scrollX = getScrollX();
        // Example with 480 px pages: scroll 720 shows pages 1 and 2, while scroll 960 shows only
        // page 2. Both ends are clamped to pages that exist.
        range[0] = Math.max(0, Math.min(count - 1, (int) Math.floor(scrollX / (float) width)));
        range[1] = Math.max(0, Math.min(count - 1, (scrollX + width - 1) / width));
    }

    public int getAssociatedLowerPageBound(int page) {
        return Math.max(0, page - 1);
    }

    public int getAssociatedUpperPageBound(int page) {
        return Math.min(page + 1, getChildCount() - 1);
    }

    public void loadAssociatedPages(int page) {
        loadAssociatedPages(page, false);
    }

    /**
     * Fills the dirty pages next to page (with loop scrolling the wrap-around one too) and empties
     * the others. immediateAndOnly touches page alone.
     */
    public void loadAssociatedPages(int page, boolean immediateAndOnly) {
        int count = getChildCount();
        // Nothing happens for a page past the end, or before invalidatePageData has set one dirty
        // flag per page.
        if (page >= count || dirtyPageContent.size() < count) {
            return;
        }
        int lower = getAssociatedLowerPageBound(page);
        int upper = getAssociatedUpperPageBound(page);
        for (int i = 0; i < count; i++) {
            // With immediateAndOnly, the other pages are neither filled nor emptied.
            if (i != page && immediateAndOnly) {
                continue;
            }
            // With five looping pages, page 0 also keeps page 4 loaded and page 4 keeps page 0, so
            // the wrap shows a filled page.
            boolean wrap = isLooping() && (page == 0 && i == count - 1 || page == count - 1 && i == 0);
            if (lower <= i && i <= upper || wrap) {
                // Only dirty pages are filled, so repeated calls for the same page cost nothing.
                if (dirtyPageContent.get(i)) {
                    loadPage(i, i == page && immediateAndOnly);
                    dirtyPageContent.set(i, false);
                }
            } else {
                // Pages outside the window are emptied and marked to be filled again the next time
                // they come near.
                PageItem layout = (PageItem) getPageAt(i);
                if (layout.getPageChildCount() > 0) {
                    layout.removeAllViewsOnPage();
                }
                dirtyPageContent.set(i, true);
            }
        }
    }

    /** Rebuilds every page from the data and shows currentPage; nothing happens before the data is ready. */
    public void invalidatePageData(int currentPage, boolean immediateAndOnly) {
        if (!dataReady) {
            return;
        }
        // Ending the snap and clearing nextPage keeps computeScroll from settling on a page of the
        // old data.
        scroller.forceFinished(true);
        nextPage = INVALID_PAGE;
        syncPages();
        // Measuring at the current size gives the new pages their sizes before they are placed and
        // filled.
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        // The parameter shadows the field; a negative value leaves the field as it was, and the
        // load below always uses the field.
        if (currentPage > -1) {
            setCurrentPage(Math.min(getChildCount() - 1, currentPage));
        }
        // Every page starts dirty, so the load below fills the current page and its neighbours
        // from the new data.
        dirtyPageContent.clear();
        for (int i = 0; i < getChildCount(); i++) {
            dirtyPageContent.add(true);
        }
        loadAssociatedPages(this.currentPage, immediateAndOnly);
        forceScreenScrolled = true;
        requestLayout();
    }

    /** Loads the pages around page after it was set without a scroll. */
    public void notifyPageChanged(int page) {
        // setCurrentPage scrolls without loading, so this fills the pages around page and redraws
        // with the scroll effect.
        loadAssociatedPages(page);
        forceScreenScrolled = true;
        invalidate();
    }

    /** Ends a move whose scroll was stopped; the page stays where setCurrentPage puts it. */
    public void finishScroll() {
        touchState = TOUCH_STATE_REST;
        if (pageMoving) {
            pageMoving = false;
            onPageEndMoving();
        }
    }

    /** Stops a running snap on the page it was going to. */
    public void stopAnimations() {
        if (!scroller.isFinished()) {
            // A snap to a wrap page ends on its real page: with five pages, -1 gives 4 and 5 gives
            // 0.
            int page = nextPage != INVALID_PAGE ? nextPage : currentPage;
            scroller.abortAnimation();
            nextPage = INVALID_PAGE;
            setCurrentPage((page + getChildCount()) % Math.max(1, getChildCount()));
            finishScroll();
        }
    }

    /** Back to the first page with no scroll or touch in progress. */
    public void reset() {
        scroller.forceFinished(true);
        nextPage = INVALID_PAGE;
        finishScroll();
        setCurrentPage(0);
        onReset();
    }

    public void scrollLeft() {
        if (scroller.isFinished()) {
            // When idle, the step is taken from the current page; during a snap it is taken from
            // nextPage, so quick repeats move several pages.
            if (currentPage > 0 || isLooping()) {
                snapToPage(currentPage - 1);
            }
        } else if (nextPage > 0 || isLooping() && nextPage == 0) {
            snapToPage(nextPage - 1);
        }
    }

    public void scrollRight() {
        if (scroller.isFinished()) {
            if (currentPage < getChildCount() - 1 || isLooping()) {
                snapToPage(currentPage + 1);
            }
        } else if (nextPage != INVALID_PAGE && (nextPage < getChildCount() - 1 || isLooping() && nextPage == getChildCount() - 1)) {
            snapToPage(nextPage + 1);
        }
    }

    private void snapToPage(int whichPage) {
        // Looping allows -1 and the page count as targets; otherwise the target is clamped to real
        // pages.
        int page = isLooping() ? Math.max(-1, Math.min(whichPage, getChildCount()))
                : Math.max(0, Math.min(whichPage, getChildCount() - 1));
        // The distance is measured from overScrollX: width 480, overScrollX 600 and page 1 give
        // -120.
        snapToPage(page, page * getPageWidth() - overScrollX, PAGE_SNAP_DURATION);
    }

    /** Scrolls by delta over duration ms to whichPage, which is -1 or the page count when it wraps. */
    protected void snapToPage(int whichPage, int delta, int duration) {
        nextPage = whichPage;
        if (!pageMoving) {
            pageMoving = true;
            onPageBeginMoving();
        }
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Starting from overScrollX rather than the clamped scroll brings an overscroll back
        // smoothly.
        scroller.startScroll(overScrollX, 0, delta, 0, duration);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // overScrollX keeps the raw value: with maxScrollX at 960, x 1000 scrolls to 960 while
        // overScrollX is 1000. A looping pager is not clamped.
        overScrollX = x;
        super.scrollTo(isLooping() ? x : Math.max(0, Math.min(x, maxScrollX)), y);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        } else if (nextPage != INVALID_PAGE) {
            int count = getChildCount();
            int oldPage = currentPage;
            int target = nextPage;
            nextPage = INVALID_PAGE;
            // Wraps the target: with five 480 px pages, -1 becomes page 4 and the scroll jumps to
            // 1920.
            currentPage = (target + count) % Math.max(1, count);
            if (currentPage != target) {
                scrollTo(currentPage * getPageWidth(), 0);
            }
            // direction uses the unwrapped target, so a wrap from page 4 to 5 reports +1 even
            // though the page is now 0.
            onPageSettle(oldPage, currentPage, target - oldPage);
            loadAssociatedPages(currentPage);
            // While a finger is still scrolling, the move stays open and a later settle ends it.
            if (touchState == TOUCH_STATE_REST) {
                finishScroll();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The centre follows overScrollX, so the effect also shows during an overscroll.
        int screenCenter = overScrollX + getMeasuredWidth() / 2;
        if (screenCenter != lastScreenCenter || forceScreenScrolled) {
            forceScreenScrolled = false;
            lastScreenCenter = screenCenter;
            screenScrolled(screenCenter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Pages may be at most the pager's size minus its padding; the pager itself takes the full
        // size it is offered.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /** Each page is centred in a slot as wide as the pager; page i starts at i times that width. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getPageAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Example: with width 480 and no padding, a 440 px page 1 starts at 480 + 20 = 500.
            int childLeft = i * width + getPaddingLeft()
                    + (width - getPaddingLeft() - getPaddingRight() - childWidth) / 2;
            int childTop = getPaddingTop();
            if (centerPagesVertically) {
                childTop += (height - getPaddingTop() - getPaddingBottom() - childHeight) / 2;
            }
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
        if (count > 0) {
            // Spacing is taken from page 0 alone, so all pages are treated as sharing its width.
            pageSpacing = width - getPageAt(0).getMeasuredWidth();
        }
        maxScrollX = Math.max(0, (count - 1) * width);
        // The scroll is pinned to the current page only at rest, so a relayout during a snap or
        // swipe does not jump; currentPage is clamped first in case pages went away.
        if (scroller.isFinished() && touchState == TOUCH_STATE_REST && count > 0) {
            currentPage = Math.min(currentPage, count - 1);
            scrollTo(currentPage * width, 0);
        }
    }

    /** Records the item a touch starts on, for a pull to drag it. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        lastTouchedItem = v;
        // Returning false leaves the event to the item, so its click and long press still work.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // No drag starts outside touch mode, after a swipe has begun, during a snap or while
        // scrolling.
        if (!v.isInTouchMode() || !allowLongPress || nextPage != INVALID_PAGE || touchState != TOUCH_STATE_REST) {
            return false;
        }
        return beginDragging(v);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once scrolling, moves are taken at once; they then arrive at onTouchEvent, which handles
        // them.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && touchState == TOUCH_STATE_SCROLLING) {
            return true;
        }
        handleTouch(ev);
        // Returning true when a swipe begins takes the rest of the gesture from the child.
        return touchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return super.onTouchEvent(ev);
        }
        handleTouch(ev);
        return true;
    }

    private void handleTouch(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downMotionX = lastMotionX = ev.getX();
                downMotionY = ev.getY();
                // A down during a snap catches it: the snap stops where it is and the finger
                // scrolls on from there, so the gesture is intercepted at once.
                if (scroller.isFinished()) {
                    touchState = TOUCH_STATE_REST;
                    allowLongPress = true;
                } else {
                    scroller.abortAnimation();
                    touchState = TOUCH_STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    float x = ev.getX();
                    // A finger moving from x 300 to 260 scrolls 40 px towards later pages.
                    scrollTo(overScrollX + Math.round(lastMotionX - x), 0);
                    lastMotionX = x;
                    invalidate();
                } else if (Math.abs(ev.getX() - downMotionX) > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                    allowLongPress = false;
                    // Starting from the current x avoids a jump by the slop distance.
                    lastMotionX = ev.getX();
                    if (!pageMoving) {
                        pageMoving = true;
                        onPageBeginMoving();
                    }
                } else {
                    onTouchMoved(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    // Velocity is in pixels per second, capped at the platform's maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    int deltaX = Math.round(ev.getX() - downMotionX);
                    int width = getPageWidth();
                    // Without a fling the nearest page wins: overScrollX 700 with 480 px pages
                    // rounds 1.46 to page 1.
                    int page = Math.round(overScrollX / (float) Math.max(1, width));
                    if (Math.abs(velocity) > FLING_THRESHOLD_VELOCITY * density
                            && Math.abs(deltaX) > touchSlop) {
                        // A fling needs both speed and a drag past the slop. It moves one page
                        // from currentPage, back a page for a rightward fling, and snapToPage
                        // clamps the result.
                        page = velocity > 0 ? currentPage - 1 : currentPage + 1;
                        onFlingStart();
                    }
                    snapToPage(page);
                }
                onTouchUp(ev);
                resetTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    // A cancelled swipe settles on the nearest page.
                    snapToPage(Math.round(overScrollX / (float) Math.max(1, getPageWidth())));
                }
                resetTouch();
                break;
            default:
                break;
        }
    }

    private void resetTouch() {
        touchState = TOUCH_STATE_REST;
        lastTouchedItem = null;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // onReset runs at the end of every touch, not only at the end of a scroll.
        onReset();
    }
}
