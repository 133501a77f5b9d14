/*
 * Shows the workspace pages as a horizontally scrolling strip of thumbnail images, pagesPerScreen
 * at a time, with one highlighted drop page and an optional trailing add-page tile. Each child
 * ImageView stands for the workspace page with the same index: layoutPreviews draws that page's
 * CellLayout into a bitmap for it, and taps, long presses, the two navigation buttons and drags
 * move currentDropPage and firstVisiblePage. During a drag the caller works through findHoverPage,
 * computeDropScale, tryDropOnPage and dropOnPage, which share the dropLocation scratch array and
 * place the item through the ViewManager's workspace and home view. Scrolling has two modes that
 * meet in computeScroll: a finger drag eases getScrollX toward currentScroll, and a snap or button
 * step runs the Scroller toward pendingScrollPage and then settles firstVisiblePage. viewManager
 * is set in onAttachedToWindow and the buttons come from setNavigationButtons, so both must be in
 * place before the first measure and draw.
 */
package com.baidu.launcher.ui.editview;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.DropInfo;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.WidgetInfo;
import com.baidu.launcher.ui.homeview.CellLayout;
import com.baidu.launcher.ui.manager.ViewManager;
import com.baidu.launcher.ui.manager.ViewTransitionParams;

/**
 * Child i is the thumbnail for workspace page i, and the child at index screenCount is the
 * add-page tile, so the inflated layout must hold at least one child more than the largest page
 * count it will show. Children past the last live slot are set to GONE and take no room in
 * onLayout.
 */
public class ThumbnailGroup extends ViewGroup
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /** Decay constant for smooth scrolling: the remaining distance shrinks to 75% every 16 ms. */
    private static final float SCROLL_DECAY = (float) (0.016 / Math.log(0.75));

    /**
     * Value of activePointerId when no gesture is being tracked; it is reset on up and cancel.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Means "no page" for hoverPage and currentDropPage. Passed to layoutPreviews it falls outside
     * every child index, so all thumbnails are rendered; passed to createDropTarget it stands for
     * the current drop page.
     */
    private static final int INVALID_DROP_PAGE = -1;

    /**
     * A negative marker: thumbnailScale starts at this value, and layoutPreviews computes the real
     * scale only while it is below zero. computeDropScale also returns it when no page can take
     * the item.
     */
    private static final int INVALID_SCREEN_INFO = -1;

    /**
     * Starting value of lastScreen before reveal, syncWithWorkspace or a drop records a page.
     */
    private static final int INVALID_SCREEN = -1;

    /**
     * No gesture: onInterceptTouchEvent lets touches through to the thumbnails.
     */
    private static final int TOUCH_STATE_REST = 0;

    /**
     * Finger is dragging the strip horizontally; computeScroll eases the scroll toward
     * currentScroll, and dispatchDraw uses the slower path that draws partly visible slots.
     */
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * onTouchEvent has seen a down but the finger has not yet moved past touchSlop, so no
     * scrolling has begun.
     */
    private static final int TOUCH_STATE_HOLDING = 2;

    /** Repeat interval in ms while a navigation button is held down. */
    private static final int BUTTON_REPEAT_DELAY = 300;

    /**
     * When true, the slot after the last real page shows the add tile, counts in getVisibleCount
     * and in the onLayout gap, and can be tapped or dropped on to create a page. hideHighlights
     * clears it.
     */
    private boolean addPageEnabled = true;

    /**
     * True between the start and end calls of refreshPreviews; while set, updatePageBackgrounds
     * returns at once so the drag highlights are not painted over.
     */
    private boolean dragging = false;

    /**
     * The first dispatchDraw renders every thumbnail and scrolls to firstVisiblePage, because only
     * by then have onMeasure and onLayout set the thumbnail size and gap.
     */
    private boolean needsInitialLayout = true;

    /**
     * Set by computeScroll when a Scroller run is still left of position 0; read once the run ends
     * to choose page 0 as the drop page, then cleared.
     */
    private boolean reachedLeftEdge = false;

    /**
     * Set by computeScroll when a Scroller run passes the last starting slot; read once the run
     * ends to choose the last page as the drop page, then cleared.
     */
    private boolean reachedRightEdge = false;

    /**
     * True until the first onMeasure pass, which scrolls to the first visible page.
     */
    private boolean firstMeasure = true;

    /**
     * Set before a scroll that brings an already chosen drop page into view, so that settling in
     * computeScroll keeps currentDropPage rather than resetting it to firstVisiblePage + 1. It is
     * cleared when that scroll settles.
     */
    private boolean suppressPageChange = false;

    /**
     * Built on first use by getSlideInAnimation and reused by each reveal.
     */
    private Animation slideInAnimation;

    /**
     * Built on first use by getSlideOutAnimation and reused by each conceal.
     */
    private Animation slideOutAnimation;

    private Context context;

    /**
     * Turns notifyWorkspaceChanged calls into messages handled later, on the looper of the thread
     * that built this view, where setCurrentDropPage runs.
     */
    private Handler changeHandler;

    /**
     * Runs the delayed PreviewRunnable while a drag hovers over a thumbnail; callbacks are removed
     * on leave, drop and failed drop.
     */
    private Handler handler;

    private int activePointerId = INVALID_POINTER;

    /**
     * Height of workspace page 0, captured by onMeasure the first time it is nonzero; it sets the
     * thumbnail aspect ratio and the drop-point maths. Zero means not yet known.
     */
    private int cellLayoutHeight = 0;

    /**
     * Width of workspace page 0, captured together with cellLayoutHeight.
     */
    private int cellLayoutWidth = 0;

    /**
     * Page that is highlighted and that receives a tap or a drop; reveal sets it to
     * INVALID_DROP_PAGE, so it can be -1.
     */
    private int currentDropPage;
    /** Leftmost page currently shown. */
    private int firstVisiblePage;

    /**
     * Thumbnail index under the drag point from the last findHoverPage call, or -1; the preview
     * timer is restarted only when this changes.
     */
    private int hoverPage = INVALID_DROP_PAGE;

    /**
     * Page the workspace showed at reveal or sync, or the page last dropped on.
     */
    private int lastScreen = INVALID_SCREEN;

    /**
     * Upper bound handed to VelocityTracker.computeCurrentVelocity so a fling's speed stays within
     * the platform limit.
     */
    private int maxFlingVelocity;

    /**
     * Factor from page pixels to thumbnail pixels, computed once in layoutPreviews; it stays
     * negative until then, and while it does the drop maths in computeDropScale are not
     * meaningful.
     */
    private float thumbnailScale = INVALID_SCREEN_INFO;

    /**
     * Number of thumbnail slots visible at once, read from index 0 of the ThumbnailGroup
     * styleable, default 3; the last valid firstVisiblePage is getVisibleCount() - pagesPerScreen.
     */
    private int pagesPerScreen = 3;

    /**
     * The preview currently waiting on handler, kept so it can be cancelled with removeCallbacks.
     */
    private PreviewRunnable previewRunnable;

    private ScrollInterpolator scrollInterpolator;

    /**
     * Drives snap and button scrolls with ScrollInterpolator; computeScroll copies its position
     * into the scroll offset each frame.
     */
    private Scroller scroller;

    private int touchState = TOUCH_STATE_REST;

    private int touchSlop;

    /**
     * Scratch pair shared by several methods. findCellForSpan writes a cell column and row into
     * it, which dropOnPage then reads, and computeDropScale leaves screen pixel coordinates in it.
     * So dropOnPage on an existing page relies on a canDropOnPage or tryDropOnPage call having
     * refilled it after computeDropScale.
     */
    private int[] dropLocation = new int[2];

    /**
     * Time in ms of the last button-driven page step, used to repeat steps every
     * BUTTON_REPEAT_DELAY while a button is held.
     */
    private long lastTapTime;

    /**
     * Last x of the active pointer; drag deltas are measured from it and it moves with each
     * applied step.
     */
    private float lastTouchX;

    private float lastTouchY;

    /**
     * Measured width of child 0, copied by onMeasure; a page step is thumbnailWidth + pageGap
     * pixels of scroll.
     */
    private int thumbnailWidth;

    private int thumbnailHeight;

    /**
     * Horizontal space between thumbnails, set in onLayout from the group width; a half gap is
     * also left before the first child.
     */
    private int pageGap = 0;

    /**
     * Reused rectangle for a widget's span bounds in computeDropScale, so no new rectangle is made
     * per drag move.
     */
    private RectF tempRect = new RectF();

    /**
     * Made lazily on the first touch event and recycled on up or cancel, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;

    /**
     * Target first page of the running Scroller animation, or -1 when none. While set, hit tests
     * and button steps count from it instead of firstVisiblePage, and computeScroll applies it
     * once the animation ends.
     */
    private int pendingScrollPage = -1;

    /**
     * When false, updatePageBackgrounds, renderThumbnail and refreshPreviews never use the blue
     * highlight; hideHighlights clears it.
     */
    private boolean highlightCurrent = true;

    private ImageView nextButton;

    private ImageView prevButton;

    /**
     * Time in seconds from System.nanoTime at which the scroll last moved; computeScroll uses the
     * time since then to size the next easing step.
     */
    private float lastScrollTime;

    /**
     * Target scroll x while a finger drags the strip; computeScroll moves getScrollX part of the
     * way toward it each frame, and scrollTo resets it to the new position.
     */
    private float currentScroll;

    /**
     * Null until onAttachedToWindow; onMeasure, layoutPreviews and the drag and drop methods all
     * dereference it, so none of them may run before attachment.
     */
    ViewManager viewManager = null;

    public ThumbnailGroup(Context context) {
        this(context, null, 0);
    }

    public ThumbnailGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        handler = new Handler();
        // Made in the constructor so its messages are handled on the constructing thread's looper,
        // whatever thread calls notifyWorkspaceChanged.
        changeHandler = new ChangeHandler(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThumbnailGroup, 0, 0);
        // Attribute index 0 of the ThumbnailGroup styleable sets how many slots show at once; 3 is
        // used when it is absent.
        pagesPerScreen = a.getInt(0, 3);
        a.recycle();

        setHapticFeedbackEnabled(false);

        initialize();
    }

    /**
     * return a window animation that starts off the ThumbnailGroup below the screen.
     */
    private Animation getSlideInAnimation() {
        // Y goes from one full own height below to rest over 400 ms, so the parent container
        // slides up into place and slows at the end.
        if (slideInAnimation == null) {
            slideInAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideInAnimation.setInterpolator(new DecelerateInterpolator(1.0f));
            slideInAnimation.setDuration(400);
        }
        return slideInAnimation;
    }

    private Animation getSlideOutAnimation() {
        // The reverse of the slide-in: Y goes from rest to one own height down, moving the
        // container off the bottom.
        if (slideOutAnimation == null) {
            slideOutAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            slideOutAnimation.setInterpolator(new DecelerateInterpolator(1.0f));
            slideOutAnimation.setDuration(400);
        }
        return slideOutAnimation;
    }

    private void initialize() {
        Context context = getContext();
        scrollInterpolator = new ScrollInterpolator();
        // Passing ScrollInterpolator makes every startScroll ease out along a cubic curve rather
        // than the Scroller's default curve.
        scroller = new Scroller(context, scrollInterpolator);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        firstVisiblePage = 0;
    }

    /**
     * Paints each real page's thumbnail blue if it is currentDropPage and highlights are on, and
     * plain otherwise, leaving the add tile alone.
     */
    private void updatePageBackgrounds() {
        int numThumbnails;

        // refreshPreviews sets its own drag backgrounds, which this would overwrite, so nothing is
        // done until the drag ends.
        if (dragging) return;

        // With fewer pages than slots, pagesPerScreen children are painted so the whole visible
        // row is covered.
        if (LauncherConfig.screenCount < pagesPerScreen) {
            numThumbnails = pagesPerScreen;
        } else {
            numThumbnails = getVisibleCount();
        }

        // The loop stops one before numThumbnails so the add tile keeps its own background.
        // Example: 5 pages, add tile on, 9 children gives getVisibleCount 6, so indexes 0 to 4,
        // the real pages, are painted.
        for (int i = 0; i < numThumbnails - 1; i++) {
            getChildAt(i).setBackgroundResource(i == currentDropPage && highlightCurrent
                    ? R.drawable.home_preview_none_background_blue
                    : R.drawable.launcher_edit_add_pages);
        }

        // When every child is a real page there is no add tile slot and the loop has skipped the
        // last page, so it is painted here. Example: 9 pages and 9 children gives visible count 9,
        // the loop paints 0 to 7, and index 8 is done here.
        if (LauncherConfig.screenCount == getChildCount()) {
            int numPages = LauncherConfig.screenCount;

            getChildAt(numPages - 1).setBackgroundResource((numPages - 1 == currentDropPage && highlightCurrent
                    ? R.drawable.home_preview_none_background_blue
                    : R.drawable.launcher_edit_add_pages));
        }
    }

    /**
     * Unlike updatePageBackgrounds this ignores dragging and highlightCurrent and paints every
     * visible slot, including the add tile, so findHoverPage can move the highlight in the middle
     * of a drag.
     */
    private void updateCurrentPageBackgrounds() {
        for (int i = 0; i < getVisibleCount(); i++) {
            getChildAt(i).setBackgroundResource(i == currentDropPage
                    ? R.drawable.home_preview_none_background_blue
                    : R.drawable.launcher_edit_add_pages);
        }
    }

    /**
     * Counts the scrollable slots: real pages plus the add tile when enabled, capped by the number
     * of children and never under pagesPerScreen. Example: one page with the add tile and
     * pagesPerScreen 3 gives min(2, children) = 2, raised to 3.
     */
    private int getVisibleCount() {
        int pages = Math.min(addPageEnabled ? LauncherConfig.screenCount + 1 : LauncherConfig.screenCount,
                getChildCount());

        return pages < pagesPerScreen ? pagesPerScreen : pages;
    }

    /**
     * The buttons' drawables use image level 0 for enabled, 1 for pressed (set in onTouch) and 2
     * for disabled. Example: 6 visible slots and pagesPerScreen 3 enable next only for pages 0 to
     * 2. Both buttons must already be set by setNavigationButtons.
     */
    private void updateNavigation(int page) {
        boolean showPrev = page > 0;
        prevButton.setEnabled(showPrev);
        prevButton.setImageLevel(showPrev ? 0 : 2);

        boolean showNext = page < getVisibleCount() - pagesPerScreen;
        nextButton.setEnabled(showNext);
        nextButton.setImageLevel(showNext ? 0 : 2);
    }

    private boolean isPageIndex(int i) {
        // screenCount itself is accepted, as it is the add tile's slot and the index a newly added
        // page takes.
        return i >= 0 && i <= LauncherConfig.screenCount;
    }

    /**
     * Finds a cell for the dragged item on page or a nearby page, scrolls the strip so that page
     * shows, and returns the scale the drag view should shrink to. location must hold at least
     * five entries: page, cell column, cell row, then the screen x and y where the shrunken view
     * should land. When no page has room and none can be added it returns INVALID_SCREEN_INFO and
     * leaves location as it was.
     */
    public float computeDropScale(View dragView, Object dragInfo, int[] location, int page) {
        int oldDropPage = currentDropPage;
        float scale = INVALID_SCREEN_INFO;
        int spanX = 1;
        int spanY = 1;
        // Widgets need their full span; any other item is placed as a 1 by 1 cell.
        boolean isWidget = dragInfo instanceof WidgetInfo;

        if (isWidget) {
            WidgetInfo itemInfo = (WidgetInfo) dragInfo;
            spanX = itemInfo.spanX;
            spanY = itemInfo.spanY;
        }

        // findDropPage may move currentDropPage to a neighbouring page or to a newly added page.
        final CellLayout pageLayout = findDropPage(page, dropLocation, new int[]{spanX, spanY});

        if (pageLayout != null) {
            final View previewView;

            // The chosen page is off screen. The strip has not scrolled yet, so the thumbnail now
            // at the matching edge serves as the on-screen anchor for the landing point.
            if (currentDropPage < firstVisiblePage
                    || currentDropPage > (firstVisiblePage + pagesPerScreen - 1)) {
                // Keeps the chosen page when the scroll settles, rather than letting computeScroll
                // reset it to the middle slot.
                suppressPageChange = true;

                if (currentDropPage < firstVisiblePage) {
                    previewView = getChildAt(firstVisiblePage);
                    scrollToPage(currentDropPage);
                } else {
                    previewView = getChildAt(firstVisiblePage + pagesPerScreen - 1);

                    // Brings the page in as the rightmost slot. Example: pagesPerScreen 3 and page
                    // 7 scroll so page 5 is first; the fallback of 0 covers results at or below
                    // zero.
                    if (currentDropPage - (pagesPerScreen - 1) > 0) {
                        scrollToPage(currentDropPage - (pagesPerScreen - 1));
                    } else {
                        scrollToPage(0);
                    }
                }
            } else {
                previewView = getChildAt(currentDropPage);

                if (currentDropPage != oldDropPage) {
                    updatePageBackgrounds();
                }
            }

            location[0] = currentDropPage;
            location[1] = dropLocation[0];
            location[2] = dropLocation[1];

            // The drag view's full on-screen size, which the landing point is corrected for since
            // it shrinks around its own centre.
            int spanWidth = dragView.getWidth();
            int spanHeight = dragView.getHeight();

            int[] posInfo = new int[2];
            previewView.getLocationOnScreen(posInfo);

            int thumbLeft = posInfo[0];
            int screenWidth = viewManager.getDragLayer().getWidth();

            // Shift binds looser than subtraction, so this is (screenWidth - thumbnailWidth) / 2,
            // a centred slot. Example: screen 720 and thumbnail 200 give 260. It applies when the
            // page is the second visible slot yet its reported left is already right of the screen
            // middle.
            if (currentDropPage - 1 == firstVisiblePage && thumbLeft > screenWidth >> 1) {
                thumbLeft = screenWidth - thumbnailWidth >> 1;
            }

            int thumbTop = posInfo[1];
            // dropLocation's cell values were copied to location[1] and location[2] above, so
            // cellToPoint may overwrite it with the cell's point inside the page.
            pageLayout.cellToPoint(location[1], location[2], dropLocation);
            // The page is drawn centred and scaled inside its thumbnail, as renderThumbnail does,
            // so half the spare margin is added before the scaled point. Example: thumbnail 200,
            // page 720, scale 0.25 give a margin of (200 - 180) / 2 = 10.
            dropLocation[0] = (int) (thumbLeft + (thumbnailWidth - cellLayoutWidth * thumbnailScale) / 2.0f
                    + dropLocation[0] * thumbnailScale);
            dropLocation[1] = (int) (thumbTop + (thumbnailHeight - cellLayoutHeight * thumbnailScale) / 2.0f
                    + dropLocation[1] * thumbnailScale);

            if (isWidget) {
                // A widget shrinks until its drag view is as wide as its span drawn on the
                // thumbnail. Example: span 360 px, scale 0.25, drag view 300 px give 90 / 300 =
                // 0.3; the x shift is then 0.7 * 300 / 2 = 105, less half of the difference
                // between drawn span and scaled view, which is zero here.
                pageLayout.cellToRect(location[1], location[2], spanX, spanY, tempRect);
                scale = tempRect.width() * thumbnailScale / spanWidth;
                dropLocation[0] -=
                        (int) ((1.0f - scale) * spanWidth / 2.0f - ((tempRect.width() * thumbnailScale) - (scale
                                * spanWidth)) / 2.0f);
                dropLocation[1] -=
                        (int) ((1.0f - scale) * spanHeight / 2.0f - ((tempRect.height() * thumbnailScale) - (scale
                                * spanHeight)) / 2.0f);
            } else {
                // Other items shrink by the thumbnail's own scale; the shift undoes the margin
                // left when the view is scaled around its centre.
                scale = thumbnailScale;
                dropLocation[0] -= ((int) ((1.0f - scale) * spanWidth / 2.0f) - 1);
                dropLocation[1] -= ((int) ((1.0f - scale) * spanHeight / 2.0f) - 2);
            }

            // getLocationOnScreen counts from the top of the display, so the status bar height is
            // taken off to measure from below it.
            dropLocation[1] -= viewManager.getStatusBarHeight();
            location[3] = dropLocation[0];
            location[4] = dropLocation[1];
        }

        return scale;
    }

    /**
     * Searches for a free cell of spanArray's size and returns its page's CellLayout, writing the
     * cell into location and setting currentDropPage. If no page has room and fewer than 9 exist,
     * a page is added and its top-left cell used; otherwise it returns null.
     */
    private CellLayout findDropPage(int page, int[] location, int[] spanArray) {
        boolean foundCell = false;
        CellLayout cellLayout = null;
        boolean right = false;
        boolean left = false;
        int direction = -1;
        int distance = 0;

        // Search pages alternately left and right of the current drop page.
        for (int i = 0; (!foundCell) && ((!right) || (!left)); i++) {
            if (isPageIndex(page)) {
                cellLayout = ((CellLayout) viewManager.getWorkspace().getChildAt(page));
            }

            // findCellForSpan fills location with the free cell when it returns true.
            if (cellLayout != null && cellLayout.findCellForSpan(location, spanArray[0], spanArray[1])) {
                foundCell = true;
            } else {
                if (i % 2 == 0) {
                    distance++;
                }

                direction = -direction;

                if (isPageIndex(currentDropPage + distance * direction)) {
                    page = currentDropPage + distance * direction;
                } else if (currentDropPage + distance * direction > getVisibleCount() - pagesPerScreen) {
                    right = true;
                    page = currentDropPage + distance * direction;
                } else if (currentDropPage + distance * direction < 0) {
                    page = currentDropPage + distance * direction;
                    left = true;
                }
            }
        }

        // No room on any page: append a new page while fewer than 9 exist.
        if (!foundCell && LauncherConfig.screenCount < 9) {
            page = LauncherConfig.screenCount;
            foundCell = true;
            // The new workspace page is rendered, and so is the next slot, since the add tile
            // moves one place right.
            cellLayout = viewManager.getWorkspace().addNewScreen();
            layoutPreviews(page);

            if (page < getChildCount() - 1) {
                layoutPreviews(page + 1);
            }

            updateNavigation(firstVisiblePage);
            currentDropPage = page;
            updatePageBackgrounds();
            // A brand-new page is empty, so its top-left cell is taken without a search.
            location[0] = 0;
            location[1] = 0;
        }

        // Makes the page that actually had room the drop page, so callers read it from
        // currentDropPage.
        if (foundCell && cellLayout != null && currentDropPage != page) {
            currentDropPage = page;
        }

        return (foundCell && cellLayout != null) ? cellLayout : null;
    }

    /**
     * Renders the thumbnail for page, or every thumbnail when page is not a child index (as with
     * INVALID_DROP_PAGE). Nothing happens until onMeasure has given the thumbnails a size.
     */
    protected void layoutPreviews(int page) {
        if (thumbnailWidth == 0 || thumbnailHeight == 0) return;

        // Computed once from page 0: width fits with 10 px to spare and height leaves
        // preview_bottom_gap; the smaller factor keeps the aspect. Example: thumbnail 200 x 300,
        // page 720 x 1000, gap 20 give 190 / 720 = 0.264 and 280 / 1000 = 0.28, so 0.264.
        if (thumbnailScale < 0.0f) {
            CellLayout cellLayout = (CellLayout) viewManager.getWorkspace().getChildAt(0);
            float scaleX = (thumbnailWidth - 10) / ((float) cellLayout.getWidth());
            float scaleY = (thumbnailHeight - getResources().getDimensionPixelSize(R.dimen
                    .preview_bottom_gap)) / ((float) cellLayout.getHeight());
            thumbnailScale = Math.min(scaleX, scaleY);
        }

        if (page >= 0 && page < getChildCount()) {
            renderThumbnail(page, thumbnailScale);
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                renderThumbnail(i, thumbnailScale);
            }
        }
    }

    /**
     * Real pages get a fresh bitmap of their CellLayout, the add slot gets the add icon, and later
     * slots are hidden so onLayout skips them.
     */
    private void renderThumbnail(int pageIndex, float scale) {
        ImageView previewImageView = (ImageView) getChildAt(pageIndex);

        if (previewImageView != null) {
            int numPages = LauncherConfig.screenCount;

            if (pageIndex < numPages) {
                if (pageIndex != LauncherConfig.homeScreen) {
                    Resources res = context.getResources();
                    String resName = "h" + (pageIndex + 1);
                    int resId = res.getIdentifier(resName, "drawable",
                            res.getResourcePackageName(R.drawable.house_n));
                }

                Rect previewPadding = new Rect();
                previewImageView.setBackgroundResource(pageIndex == currentDropPage && highlightCurrent
                        ? R.drawable.home_preview_none_background_blue
                        : R.drawable.launcher_edit_add_pages);
                Drawable bg = previewImageView.getBackground();

                if (bg != null) {
                    bg.getPadding(previewPadding);
                }

                CellLayout cellLayout = (CellLayout) viewManager.getWorkspace().getChildAt(pageIndex);
                int width = (int) (cellLayout.getWidth() * scale);
                int height = (int) (cellLayout.getHeight() * scale);
                int bitmapWidth = thumbnailWidth;
                int bitmapHeight = thumbnailHeight;
                // A new thumbnail-sized bitmap is made on every call and handed to the ImageView.
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                c.save();
                // Centres the scaled page in the bitmap. Example: bitmap 200 wide and scaled page
                // 190 wide give a shift of 5.
                c.translate((bitmapWidth - width) / 2, (bitmapHeight - height) / 2);
                c.scale(scale, scale);
                cellLayout.dispatchDraw(c);
                c.restore();
                previewImageView.setImageBitmap(bitmap);
                previewImageView.setVisibility(View.VISIBLE);
            } else if (pageIndex == numPages && addPageEnabled) {
                previewImageView.setImageResource(R.drawable.home_preview_icon_add);
                previewImageView.setBackgroundResource(R.drawable.thumbnail_addscreen_background);
                previewImageView.setVisibility(View.VISIBLE);
            } else {
                previewImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both buttons report touches to onTouch, which tells them apart by id. This must run before
     * the first draw, as updateNavigation dereferences both buttons.
     */
    public void setNavigationButtons(ImageView left, ImageView right) {
        prevButton = left;
        nextButton = right;

        left.setOnTouchListener(this);
        right.setOnTouchListener(this);
        updateNavigation(firstVisiblePage);
    }

    /**
     * dragEnded false means a drag is in progress: real pages that can take dragInfo are
     * highlighted. dragEnded true ends the drag and restores the normal backgrounds.
     */
    public void refreshPreviews(Object dragInfo, boolean dragEnded) {
        for (int i = 0; i < getVisibleCount(); i++) {
            ImageView previewImageView = (ImageView) getChildAt(i);

            if (i < LauncherConfig.screenCount) {
                if (!dragEnded) {
                    previewImageView.setBackgroundResource((canDropOnPage(dragInfo, i) && highlightCurrent
                            ? R.drawable.home_preview_none_background_blue
                            : R.drawable.home_preview_normal_background_full));
                }
            } else {
                previewImageView.setBackgroundResource(!dragEnded && highlightCurrent
                        ? R.drawable.home_preview_none_background_blue
                        : R.drawable.thumbnail_addscreen_background);
            }
        }

        // Must be cleared before the call below, because updatePageBackgrounds returns at once
        // while dragging is true.
        dragging = !dragEnded;

        if (dragEnded) {
            updatePageBackgrounds();
        }
    }

    /**
     * Clears any selection, scrolls so the workspace's current page sits in the second slot, then
     * slides the strip in. Example: page 0 gives first page 0; page 6 with 8 visible slots and
     * pagesPerScreen 3 is capped to 5.
     */
    public void reveal() {
        int homePage = viewManager.getWorkspace().getCurrentScreen();
        currentDropPage = INVALID_DROP_PAGE;
        hoverPage = INVALID_DROP_PAGE;
        lastScreen = homePage;

        int firstPage = homePage - 1;

        if (firstPage < 0) {
            firstPage = 0;
        }

        if (firstPage > getVisibleCount() - pagesPerScreen) {
            firstPage = getVisibleCount() - pagesPerScreen;
        }

        firstVisiblePage = firstPage;
        // The step uses pageGap from the last layout pass, so it is right only once the strip has
        // been laid out.
        scrollTo((thumbnailWidth + pageGap) * firstPage, 0);
        updateNavigation(firstPage);
        updatePageBackgrounds();

        View container = (View) getParent();
        container.startAnimation(getSlideInAnimation());
    }

    /**
     * Only starts the slide-out on the parent; visibility and selection are left as they are.
     */
    public void conceal() {
        View container = (View) getParent();
        container.startAnimation(getSlideOutAnimation());
    }

    /**
     * absolutePage is the index of the leftmost slot to show; with a zero velocity animateToPage
     * uses its default timing.
     */
    void scrollToPage(int absolutePage) {
        animateToPage(absolutePage, 0, false);
    }

    /**
     * Starts a Scroller run to put pageIndex in the first slot; computeScroll commits
     * firstVisiblePage when it ends. Duration is (pages moved + 1) * 100 ms plus 100 with no
     * velocity, or plus 0.4 * duration * 2500 / |velocity|. Example: 0 to 2 gives 300 + 100 = 400
     * ms, and at velocity 5000 gives 300 + 60 = 360 ms.
     */
    private void animateToPage(int pageIndex, int pageAnimDuration, boolean addPageEnabled) {
        pendingScrollPage = pageIndex;
        // Buttons reflect the target at once, before the animation has ended.
        updateNavigation(pendingScrollPage);

        int pageDelta = Math.max(1, Math.abs(pageIndex - firstVisiblePage));
        // Measured from the live scroll offset, so a snap that starts mid-drag or mid-animation
        // still ends exactly on the page.
        int distance = (this.thumbnailWidth + this.pageGap) * pageIndex - this.getScrollX();
        int duration = (pageDelta + 1) * 100;

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        int scaledFlingVelocity = Math.abs(pageAnimDuration);

        if (scaledFlingVelocity > 0) {
            duration += (duration / (scaledFlingVelocity / 2500.0f)) * 0.4f;
        } else {
            duration += 100;
        }

        awakenScrollBars(duration);
        scroller.startScroll(this.getScrollX(), 0, distance, 0, duration);
        invalidate();
    }

    /**
     * A focus move that finds no view to the left or right scrolls the strip one page, if there is
     * room that way.
     */
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        if (direction == View.FOCUS_LEFT) {
            if (firstVisiblePage > 0) {
                scrollToPage(firstVisiblePage - 1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT && firstVisiblePage < getVisibleCount() - pagesPerScreen) {
            scrollToPage(firstVisiblePage + 1);
            return true;
        }

        return super.dispatchUnhandledMove(focused, direction);
    }

    /**
     * When the active pointer lifts while another stays down, tracking moves to the other pointer
     * (index 1 if index 0 left, else index 0). Resetting the last position and the velocity stops
     * the swap from reading as a jump.
     */
    private void updatePointer(MotionEvent ev) {
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        if (ev.getPointerId(pointerIndex) == activePointerId) {
            int newPointerIndex;

            if (pointerIndex == 0) {
                newPointerIndex = 1;
            } else {
                newPointerIndex = 0;
            }

            lastTouchX = ev.getX(newPointerIndex);
            lastTouchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);

            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Previous steps back one page and next forward one, counted from the pending target so
     * repeated presses during an animation add up. Example: pending 3 and next gives 4.
     */
    int getPageForButton(int rId) {
        int step = 1;

        if (rId == R.id.thumbnail_previous) {
            step = -1;
        }

        return pendingScrollPage != -1 ? pendingScrollPage + step : firstVisiblePage + step;
    }

    private boolean isEditable() {
        return viewManager.getEditView().getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the visible slot whose thumbnail contains the point, or -1. Only x is moved into
     * screen space; y is compared with the hit rect in this group's own coordinates.
     */
    int findHoverPage(int x, int y, Object dragInfo) {
        Rect frame = new Rect();
        int[] loc = new int[2];
        int i = pendingScrollPage != -1 ? pendingScrollPage : firstVisiblePage;
        int pageStop = i + pagesPerScreen;

        for (; i < pageStop; i++) {
            ImageView v = (ImageView) getChildAt(i);
            v.getHitRect(frame);
            v.getLocationOnScreen(loc);
            frame.offset(loc[0] - v.getLeft(), 0);

            if (frame.contains(x, y)) {
                // Entering a different real page while the edit view shows restarts the 800 ms
                // preview and highlights it; staying on the same page leaves the timer running so
                // it can fire.
                if (hoverPage != i && isEditable() && i < LauncherConfig.screenCount) {
                    handler.removeCallbacks(previewRunnable);
                    previewRunnable = new PreviewRunnable(this, v);
                    handler.postDelayed(previewRunnable, 800L);

                    if (i != currentDropPage) {
                        currentDropPage = i;
                        updateCurrentPageBackgrounds();
                    }
                }

                break;
            }
        }

        // The loop ran past the last slot without a hit.
        if (i >= pageStop) {
            i = -1;
        }

        hoverPage = i;
        return i;
    }

    /**
     * Cancels any pending preview so a drag that leaves the strip does not switch the workspace
     * later.
     */
    void clearHoverState() {
        handler.removeCallbacks(previewRunnable);
        hoverPage = INVALID_DROP_PAGE;
    }

    private void dropAppInfo(AppInfo2 info, int page) {
        viewManager.getHomeView().addAppInfoAt(info, page, dropLocation[0], dropLocation[1]);
    }

    private void dropWidgetInfo(WidgetInfo info, int page) {
        viewManager.getHomeView().setPendingInfoAt(info, page, dropLocation[0], dropLocation[1]);
    }

    /**
     * Same test as canDropOnPage, but a full real page also shows a toast and cancels the preview.
     * A slot past the add tile fails with no toast.
     */
    boolean tryDropOnPage(Object dragInfo, int page) {
        boolean validPage = canDropOnPage(dragInfo, page);

        if (!validPage && page < LauncherConfig.screenCount) {
            Toast toast = Toast.makeText(context, R.string.screen_drop_full, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            handler.removeCallbacks(previewRunnable);
        }

        return validPage;
    }

    /**
     * The add slot always accepts; a slot past it never does. A real page accepts if a free cell
     * of the item's span exists, and that cell is left in dropLocation for dropOnPage.
     */
    private boolean canDropOnPage(Object dragInfo, int page) {
        boolean validPage;

        if (page > LauncherConfig.screenCount) {
            validPage = false;
        } else if (page == LauncherConfig.screenCount) {
            validPage = true;
        } else {
            CellLayout cellLayout = (CellLayout) viewManager.getWorkspace().getChildAt(page);
            int spanX = 1;
            int spanY = 1;

            if (dragInfo instanceof WidgetInfo) {
                WidgetInfo widgetInfo = (WidgetInfo) dragInfo;
                spanX = widgetInfo.spanX;
                spanY = widgetInfo.spanY;
            }

            // Overwrites dropLocation with the found cell, which dropOnPage and the drop helpers
            // then use as the item's position.
            validPage = cellLayout.findCellForSpan(dropLocation, spanX, spanY);
        }

        return validPage;
    }

    /**
     * Places dragInfo on page at the cell held in dropLocation, first creating the page when page
     * is the add slot, then selects that page. Only the four handled item types are placed; any
     * other leaves the workspace unchanged.
     */
    void dropOnPage(Object dragInfo, int page) {
        handler.removeCallbacks(previewRunnable);

        if (page == LauncherConfig.screenCount && addPageEnabled) {
            int spanX = 1;
            int spanY = 1;

            // The new page is added before the lookup below, which takes the workspace's last
            // child as that page.
            viewManager.getWorkspace().addNewScreen();
            layoutPreviews(page);

            if (dragInfo instanceof WidgetInfo) {
                WidgetInfo widgetInfo = (WidgetInfo) dragInfo;
                spanX = widgetInfo.spanX;
                spanY = widgetInfo.spanY;
            }

            CellLayout cellLayout = (CellLayout) viewManager.getWorkspace().getChildAt(viewManager
                    .getWorkspace().getChildCount() - 1);
            // A new page is empty, so this finds a cell for the span and stores it in dropLocation
            // for the placement below.
            cellLayout.findCellForSpan(dropLocation, spanX, spanY);

            // The add tile moves one slot right and needs rendering there.
            if (page < getChildCount() - 1) {
                layoutPreviews(page + 1);
            }

            updateNavigation(firstVisiblePage);
        }

        if (dragInfo instanceof AppInfo2) {
            dropAppInfo((AppInfo2) dragInfo, page);
        } else if (dragInfo instanceof WidgetInfo) {
            dropWidgetInfo((WidgetInfo) dragInfo, page);
        } else if (dragInfo instanceof ResolveInfo) {
            viewManager.getHomeView().addShortcutAt((ResolveInfo) dragInfo, page,
                    dropLocation[0], dropLocation[1]);
        } else if (dragInfo instanceof AppShortcutInfo) {
            AppShortcutInfo info = (AppShortcutInfo) dragInfo;
            // Shortcut items are saved through ItemDatabase and added to the workspace as a 1 by 1
            // bubble at the same page and cell.
            ItemDatabase.getInstance(context).addItem(info, -100L, page, dropLocation[0],
                    dropLocation[1], false);
            viewManager.getWorkspace().addInScreen(viewManager.getHomeView().createBubbleView(info),
                    page, dropLocation[0], dropLocation[1], 1, 1);
        }

        lastScreen = page;
        currentDropPage = page;
        updatePageBackgrounds();
    }

    /**
     * Like reveal, but selects the workspace's current page, runs no animation and skips the
     * scroll until thumbnails have a width.
     */
    public void syncWithWorkspace() {
        int homePage = viewManager.getWorkspace().getCurrentScreen();
        this.currentDropPage = homePage;
        lastScreen = homePage;

        int firstPage = homePage - 1;

        if (firstPage < 0) {
            firstPage = 0;
        }

        if (firstPage > getVisibleCount() - pagesPerScreen) {
            firstPage = getVisibleCount() - pagesPerScreen;
        }

        firstVisiblePage = firstPage;

        if (this.thumbnailWidth > 0) {
            scrollTo((thumbnailWidth + pageGap) * firstVisiblePage, 0);
        }

        updateNavigation(firstPage);
        updatePageBackgrounds();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The context must be a Launcher. Its manager is made after the layout is inflated, so it
        // is taken here rather than in the constructor.
        viewManager = ((Launcher) context).getWorkspaceManager();
        // Applies any Scroller run that is still in progress, now that viewManager is set.
        computeScroll();
    }

    /**
     * state is the page index; ChangeHandler hands it to setCurrentDropPage on a later message.
     */
    public void notifyWorkspaceChanged(int state) {
        changeHandler.sendEmptyMessage(state);
        DebugLog.debug("ThumbnailGroup", "workspace changed");
    }

    public int getCurrentDropPage() {
        return currentDropPage;
    }

    /**
     * Selects page i and scrolls the strip only if i is outside the visible slots; otherwise just
     * repaints the backgrounds.
     */
    public void setCurrentDropPage(int i) {
        if (i == currentDropPage) {
            return;
        }

        currentDropPage = i;

        // Selecting the last real page makes sure the next slot, the add tile, has been rendered
        // if it is still hidden.
        if (currentDropPage < getChildCount() - 1 && currentDropPage == LauncherConfig.screenCount - 1) {
            View previewImageView = getChildAt(currentDropPage + 1);

            if (previewImageView.getVisibility() != View.VISIBLE) {
                layoutPreviews(currentDropPage + 1);
            }
        }

        // Same placement rule as computeDropScale: a page left of view becomes the first slot and
        // one right of view becomes the last, not below 0.
        if (currentDropPage < firstVisiblePage || currentDropPage > firstVisiblePage + pagesPerScreen - 1) {
            suppressPageChange = true;

            if (currentDropPage < firstVisiblePage) {
                scrollToPage(currentDropPage);
            } else if (currentDropPage - (pagesPerScreen - 1) > 0) {
                scrollToPage(currentDropPage - (pagesPerScreen - 1));
            } else {
                scrollToPage(0);
            }
        } else {
            updatePageBackgrounds();
        }
    }

    /**
     * Places the visible children left to right from half a gap in, sharing the width between up
     * to pagesPerScreen slots. Example: width 720, 3 slots, thumbnails 200 give gap 40 and lefts
     * 20, 260, 500; one page plus the add tile give 2 slots and a gap of 160.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int pages = Math.min(addPageEnabled ? LauncherConfig.screenCount + 1 : LauncherConfig.screenCount,
                pagesPerScreen);
        pageGap = getWidth() / pages - this.thumbnailWidth;
        int posX;
        int posY = 0;
        posX = pageGap / 2;

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                child.layout(posX, posY + getPaddingTop(), posX + childWidth, posY + getPaddingTop()
                        + childHeight);
                posX = posX + this.pageGap + childWidth;
            }
        }
    }

    /**
     * Steals the gesture from the thumbnails once a horizontal drag passes touchSlop, or at once
     * on a down while a scroll is still running. Vertical movement alone never intercepts, so
     * thumbnail clicks still work.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean intercept = true;

        // Once a gesture is scrolling or holding, moves return true straight away without
        // tracking.
        if (action != MotionEvent.ACTION_MOVE || touchState == TOUCH_STATE_REST) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }

            if (velocityTracker != null) {
                velocityTracker.addMovement(ev);
            }

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    final float x = ev.getX();
                    final float y = ev.getY();

                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = ev.getPointerId(0);
                    // A down during a running scroll is taken at once so onTouchEvent can stop the
                    // animation.
                    touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                    break;

                case MotionEvent.ACTION_MOVE:
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float xAction = ev.getX(pointerIndex);
                    final float yAction = ev.getY(pointerIndex);
                    final int xDiff = (int) Math.abs(xAction - lastTouchX);
                    final int yDiff = (int) Math.abs(yAction - lastTouchY);
                    final int touchSlop = this.touchSlop;
                    boolean xMoved = xDiff > touchSlop;
                    boolean yMoved = yDiff > touchSlop;

                    if (xMoved || yMoved) {
                        if (xMoved) {
                            touchState = TOUCH_STATE_SCROLLING;
                            lastTouchX = xAction;
                            // Starts the drag target from the present offset so computeScroll does
                            // not jump on the first frame.
                            this.currentScroll = this.getScrollX();
                            lastScrollTime = System.nanoTime() / 1000000000.0f;
                        }
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchState = TOUCH_STATE_REST;
                    activePointerId = INVALID_POINTER;

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    updatePointer(ev);
                    break;
            }

            intercept = touchState != TOUCH_STATE_REST;
        }

        return intercept;
    }

    /**
     * Every thumbnail reports its clicks here, and indexOfChild turns the view back into its page
     * index.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View currentView = getChildAt(i);
            currentView.setOnClickListener(this);
            currentView.setOnLongClickListener(this);
        }
    }

    /**
     * Sizes every child the same and records that size as thumbnailWidth and thumbnailHeight. Both
     * measure modes must be bounded, since an unspecified size would leave no thumbnail width to
     * use.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException(
                    "ThumbnailGroup cannot have UNSPECIFIED dimensions");
        }

        // Retried on each pass until workspace page 0 reports a real height, then kept.
        if (cellLayoutHeight == 0) {
            CellLayout tempCellLayout = (CellLayout) viewManager.getWorkspace().getChildAt(0);
            cellLayoutWidth = tempCellLayout.getWidth();
            cellLayoutHeight = tempCellLayout.getHeight();
        }

        if (isEditable() && cellLayoutHeight > 0) {
            // Example: height 300 with top padding 20 gives 280; a 720 x 1000 page then gives a
            // width of 280 * 720 / 1000 = 201.
            int thumbnailHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop();
            // While editing, each thumbnail keeps the page's aspect ratio. Otherwise, or while the
            // page has no size yet, each takes an equal share of the width.
            int thumbnailWidth = thumbnailHeight * cellLayoutWidth / cellLayoutHeight;
            int cellLayoutWidthSpec =
                    MeasureSpec.makeMeasureSpec(thumbnailWidth, MeasureSpec.EXACTLY);
            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                View currentView = getChildAt(i);
                currentView.measure(cellLayoutWidthSpec,
                        MeasureSpec.makeMeasureSpec(thumbnailHeight, MeasureSpec.EXACTLY));
            }

            View child = getChildAt(0);
            this.thumbnailWidth = child.getMeasuredWidth();
            this.thumbnailHeight = child.getMeasuredHeight();
        } else {
            int cellLayoutWidthSpec =
                    MeasureSpec.makeMeasureSpec(width / pagesPerScreen, MeasureSpec.EXACTLY);
            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                View currentView = getChildAt(i);
                // The padding is taken off the packed measure spec; the mode sits in the high
                // bits, so this lowers the size and keeps the mode while the size is at least the
                // padding.
                currentView.measure(cellLayoutWidthSpec, heightMeasureSpec - getPaddingTop());
            }

            View child = getChildAt(0);
            this.thumbnailWidth = child.getMeasuredWidth();
            this.thumbnailHeight = child.getMeasuredHeight();
        }

        // The first pass puts the strip on firstVisiblePage; pageGap may still be 0 here, as
        // onLayout has not run yet.
        if (firstMeasure) {
            firstMeasure = false;

            if (thumbnailWidth > 0) {
                scrollTo((thumbnailWidth + pageGap) * firstVisiblePage, 0);
            }
        }
    }

    /**
     * A long press on a real page selects it and consumes the event; on the add tile it is not
     * consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        int screenCount = LauncherConfig.screenCount;
        boolean consumed = false;
        int page = indexOfChild(v);

        if (page < screenCount) {
            currentDropPage = page;
            updatePageBackgrounds();
            consumed = true;
        }

        return consumed;
    }

    /**
     * A tap on the selected page opens the home view with a transition from that thumbnail; a tap
     * on another page only selects it. A tap on the add tile adds a page, renders it and the slot
     * after it, and selects the new page.
     */
    @Override
    public void onClick(View view) {
        int screenCount = LauncherConfig.screenCount;
        int page = indexOfChild(view);

        if (page < screenCount) {
            if (page == currentDropPage) {
                ViewTransitionParams dropInfo = createDropTarget(page);
                viewManager.showView(R.id.home, dropInfo);
            } else {
                currentDropPage = page;
                updatePageBackgrounds();
            }
        } else if (page == LauncherConfig.screenCount) {
            viewManager.getWorkspace().addNewScreen();
            layoutPreviews(page);

            if (page < getChildCount() - 1) {
                layoutPreviews(page + 1);
            }

            updateNavigation(this.firstVisiblePage);
            currentDropPage = page;
            updatePageBackgrounds();
        }
    }

    /**
     * Drives both navigation buttons. A press shows level 1 and steps one page at once; moves
     * within 10 px of the button repeat the step every BUTTON_REPEAT_DELAY ms, while moving
     * farther away restores level 0 and stops the repeat. The event is always consumed.
     */
    @Override
    public boolean onTouch(View button, MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                ImageView v = (ImageView) button;
                v.setImageLevel(1);
                int page = getPageForButton(button.getId());

                if (isValidPage(page)) {
                    scrollToPage(page);
                }

                lastTapTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                int width = button.getWidth();
                int height = button.getHeight();

                if (x < -10.0f || y < -10.0f || x > width + 10 || y > height + 10) {
                    ImageView v = (ImageView) button;
                    v.setImageLevel(0);
                    break;
                }

                long time = System.currentTimeMillis();

                if (time - lastTapTime > BUTTON_REPEAT_DELAY) {
                    int page = getPageForButton(button.getId());

                    // Repeats also stop at screenCount - pagesPerScreen, which counts no add tile.
                    // Example: 6 pages and 3 slots allow repeats up to 3, while isValidPage allows
                    // 4 when the add tile is on.
                    if (isValidPage(page) && page <= LauncherConfig.screenCount - pagesPerScreen) {
                        scrollToPage(page);
                    }

                    lastTapTime = time;
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                ImageView v = (ImageView) button;
                v.setImageLevel(0);
                break;
            }
        }

        return true;
    }

    /**
     * True for every legal first-slot index, from 0 to the last start position.
     */
    boolean isValidPage(int pageNum) {
        return pageNum >= 0 && pageNum <= getVisibleCount() - pagesPerScreen;
    }

    /**
     * The returned bounds are the thumbnail's screen rectangle, for the home view transition to
     * start from.
     */
    protected ViewTransitionParams createDropTarget(int page) {
        // INVALID_DROP_PAGE means the current drop page. If no child exists at the index, the
        // result is not animated and carries no page.
        if (page == INVALID_DROP_PAGE) {
            page = currentDropPage;
        }

        View currentView = getChildAt(page);
        ViewTransitionParams layoutDropInfo = new ViewTransitionParams();

        if (currentView != null) {
            int[] topLeft = new int[2];
            currentView.getLocationOnScreen(topLeft);
            float left = topLeft[0];
            float top = topLeft[1];
            float right = topLeft[0] + currentView.getWidth();
            float bottom = topLeft[1] + currentView.getHeight();
            RectF pageRect = new RectF(left, top, right, bottom);
            layoutDropInfo.animated = true;
            DropInfo dropPageInfo = new DropInfo();
            dropPageInfo.bounds = pageRect;
            dropPageInfo.screen = page;
            layoutDropInfo.data = dropPageInfo;
        }

        return layoutDropInfo;
    }

    /**
     * Follows a horizontal drag by moving currentScroll and snaps to a page on release, using the
     * fling velocity. Within the range the scroll follows the finger 1 to 1; past either end it
     * moves a third as far, up to a third of a thumbnail.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }

        this.velocityTracker.addMovement(ev);
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                // Holding until the finger passes touchSlop, so small jitters do not scroll.
                touchState = TOUCH_STATE_HOLDING;
                lastTouchX = ev.getX();
                activePointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_SCROLLING || touchState == TOUCH_STATE_HOLDING) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    // Positive when the finger moves left, which shows later pages.
                    final float deltaX = lastTouchX - x;
                    float width = thumbnailWidth;
                    boolean xMoved = Math.abs(deltaX) > touchSlop;

                    if (touchState != TOUCH_STATE_SCROLLING && !xMoved) break;

                    touchState = TOUCH_STATE_SCROLLING;

                    lastTouchX = x;

                    if (deltaX < 0.0f) {
                        // Clamped so the 1 to 1 move stops at 0. Example: 20 with a step of -30
                        // gives 0; past the end, a step of -30 from 0 gives -10.
                        if (this.currentScroll > 0) {
                            this.currentScroll = this.currentScroll
                                    + Math.max(-this.currentScroll, deltaX);
                        } else if (this.currentScroll > -width / 3) {
                            this.currentScroll = this.currentScroll
                                    + Math.max((-width / 3), deltaX / 3);
                        }

                        lastScrollTime = System.nanoTime() / 1000000000.0f;
                        this.invalidate();
                    } else if (deltaX > 0.0f) {
                        // Left edge of the last valid first slot, which is the largest scroll
                        // inside the range.
                        float availableToScroll =
                                getChildAt(getVisibleCount() - pagesPerScreen).getLeft();

                        if (this.currentScroll < availableToScroll) {
                            this.currentScroll = this.currentScroll
                                    + Math.min(availableToScroll - this.currentScroll, deltaX);
                        } else if (this.currentScroll < availableToScroll + width / 3) {
                            this.currentScroll = this.currentScroll
                                    + Math.min(width / 3, deltaX / 3);
                        }
                        lastScrollTime = System.nanoTime() / 1000000000.0f;
                        this.invalidate();
                    } else {
                        this.awakenScrollBars();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity();
                    int factor = thumbnailWidth + this.pageGap;
                    // Rounds the scroll to the nearest page. Example: step 240 and scroll 300 give
                    // 1.75, so page 1, with dscroll 1.25.
                    double dpage = (getScrollX() + factor / 2.0) / factor;
                    int page = (int) Math.floor(dpage);
                    int snapVelocity = 600;
                    float dscroll = this.getScrollX() / (factor * 1.0f);
                    // A fling to the right of more than 600 px/s goes to at least the previous
                    // page even if dragged less than halfway. Example: first page 2, scroll 420
                    // give page 2, dscroll 1.75 < 2, so page 1.
                    if (velocityX > snapVelocity && firstVisiblePage > 0) {
                        page = Math.min(page, dscroll < page ? firstVisiblePage - 1 : firstVisiblePage);
                        this.animateToPage(page, velocityX, true);
                    } else if (velocityX < -snapVelocity
                            && firstVisiblePage < getVisibleCount() - pagesPerScreen) {
                        // A fling to the left of more than 600 px/s goes to at least the next
                        // page, capped only by the fling rules above.
                        page = Math.max(page, dscroll > page ? firstVisiblePage + 1 : firstVisiblePage);
                        animateToPage(page, velocityX, true);
                    } else {
                        // A slow release just snaps to the nearest page.
                        this.animateToPage(page, 0, true);
                    }

                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                }

                touchState = TOUCH_STATE_REST;
                activePointerId = INVALID_POINTER;
                break;

            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                activePointerId = INVALID_POINTER;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                updatePointer(ev);
                break;
        }

        return true;
    }

    /**
     * Draws only the slots that can show. At rest with no pending scroll that is the
     * pagesPerScreen visible slots; while moving it is the slot under the left edge and the next
     * pagesPerScreen, one extra since two may be cut.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Needs a measured and laid out size, which only holds by the time of the first draw.
        if (needsInitialLayout) {
            layoutPreviews(INVALID_DROP_PAGE);
            scrollTo(firstVisiblePage * (thumbnailWidth + pageGap), 0);
            updateNavigation(firstVisiblePage);
            needsInitialLayout = false;
        }

        boolean fastDraw = touchState != TOUCH_STATE_SCROLLING && pendingScrollPage == -1;

        if (fastDraw) {
            for (int i = firstVisiblePage; i < firstVisiblePage + pagesPerScreen; i++) {
                View currentView = getChildAt(i);

                if (currentView.getVisibility() == View.VISIBLE) {
                    drawChild(canvas, currentView, getDrawingTime());
                }
            }
        } else {
            int cleft = getScrollX();
            int leftScreen;
            int rightScreen;
            int leftScreenLines = getVisibleCount() - pagesPerScreen;
            float fleftScreenLines = leftScreenLines;
            float fpageWidth = thumbnailWidth + this.pageGap;
            // Example: step 240 and scroll 300 give 1.25, so slot 1 and slots 2 to 4, capped at
            // the visible count.
            float fscrollX = (float) (cleft) / (float) (fpageWidth);

            if (fscrollX > -1.0f) {
                if (fscrollX < fleftScreenLines + 1) {
                    leftScreen = (int) fscrollX;
                } else {
                    leftScreen = leftScreenLines;
                }
            } else {
                // A scroll of -1 page or less falls back to slot 0; values between -1 and 0
                // truncate to 0 as well.
                leftScreen = 0;
            }

            if (leftScreen >= 0) {
                View currentView = getChildAt(leftScreen);

                if (currentView.getVisibility() == View.VISIBLE) {
                    drawChild(canvas, currentView, getDrawingTime());
                }
            }

            rightScreen = leftScreen + pagesPerScreen;

            for (int i = leftScreen + 1; i <= rightScreen; i++) {
                if (i < getVisibleCount()) {
                    View currentView = getChildAt(i);

                    if (currentView.getVisibility() == View.VISIBLE) {
                        drawChild(canvas, currentView, getDrawingTime());
                    }
                }
            }
        }
    }

    /**
     * Three modes in turn: a running Scroller sets the offset directly; a just-finished run
     * settles the first page and the drop page; a finger drag eases the offset toward
     * currentScroll. Writing mScrollX directly skips the overridden scrollTo, so currentScroll is
     * not reset by these steps.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            currentScroll = scroller.getCurrX();
            mScrollX = scroller.getCurrX();
            lastScrollTime = System.nanoTime() / 1000000000.0f;
            mScrollY = scroller.getCurrY();
            postInvalidate();

            // The cubic ease never overshoots its target, so a negative offset here means the run
            // started past the left end, as after a rubber-band pull.
            if (getScrollX() < 0) {
                reachedLeftEdge = true;
            }

            if (getScrollX() > getChildAt(getVisibleCount() - pagesPerScreen).getLeft()) {
                reachedRightEdge = true;
            }
        } else if (pendingScrollPage != -1) {
            // Clamped because a target beyond the range would leave an empty slot.
            firstVisiblePage =
                    Math.max(0, Math.min(pendingScrollPage, getVisibleCount() - pagesPerScreen));
            updateNavigation(firstVisiblePage);

            if (!suppressPageChange) {
                // By default the middle slot becomes the drop page, or the edge page when the run
                // came back from past an end. Example at the right end with the add tile and 6
                // visible slots: 6 - 2 = 4, the last of 5 real pages.
                currentDropPage = firstVisiblePage + 1;

                if (reachedLeftEdge) {
                    currentDropPage = 0;
                    reachedLeftEdge = false;
                }

                if (reachedRightEdge) {
                    if (LauncherConfig.screenCount < pagesPerScreen) {
                        currentDropPage = LauncherConfig.screenCount - 1;
                    } else if (addPageEnabled) {
                        currentDropPage = getVisibleCount() - 2;
                    } else {
                        currentDropPage = getVisibleCount() - 1;
                    }

                    reachedRightEdge = false;
                }
            }

            // Cleared and repainted whether or not the drop page changed, so the next settle uses
            // the default rule.
            suppressPageChange = false;
            updatePageBackgrounds();
            pendingScrollPage = -1;
        } else if (touchState == TOUCH_STATE_SCROLLING) {
            float now = System.nanoTime() / 1000000000.0f;
            float elapsedTime = now - lastScrollTime;
            // SCROLL_DECAY is negative, so this is 0.75 raised to the elapsed time over 16 ms.
            // Example: 16 ms gives 0.75, so the scroll covers 75% of the gap; a zero interval
            // gives 1 and covers it all.
            float expTime = (float) Math.exp(elapsedTime / SCROLL_DECAY);

            float dscroll = currentScroll - this.getScrollX();
            mScrollX = (int) (getScrollX() + dscroll * expTime);
            lastScrollTime = now;
            int maxScroll = getChildAt(getVisibleCount() - pagesPerScreen).getLeft() + thumbnailWidth / 3;
            int minScroll = -thumbnailWidth / 3;

            // Keeps the rubber-band pull within a third of a thumbnail past either end.
            if (getScrollX() < minScroll) {
                mScrollX = minScroll;
            }

            if (getScrollX() > maxScroll) {
                mScrollX = maxScroll;
            }

            // Keeps redrawing while more than one pixel is left to cover.
            if (dscroll > 1.0f || dscroll < -1.0f) {
                postInvalidate();
            }
        }
    }

    /**
     * Resets the drag target and time to the new position so the easing in computeScroll does not
     * pull back toward an old target.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        currentScroll = x;
        lastScrollTime = System.nanoTime() / 1000000000.0f;
    }

    int getThumbnailWidth() {
        return thumbnailWidth;
    }

    int getThumbnailHeight() {
        return thumbnailHeight;
    }

    float getThumbnailScale() {
        return thumbnailScale;
    }

    /**
     * Takes effect on later layout and paint passes: no blue selection and no add tile.
     */
    public void hideHighlights() {
        highlightCurrent = false;
        addPageEnabled = false;
    }

    /** The workspace settled on the page a message names: the strip shows and selects it. */
    static class ChangeHandler extends Handler {
        private final ThumbnailGroup group;

        ChangeHandler(ThumbnailGroup group) {
            this.group = group;
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the page index passed to notifyWorkspaceChanged.
            group.setCurrentDropPage(msg.what);
        }
    }

    /** A drag held over a thumbnail shows its page on the workspace behind the edit view. */
    static class PreviewRunnable implements Runnable {
        private final ThumbnailGroup group;
        private final View thumbnail;

        PreviewRunnable(ThumbnailGroup group, View thumbnail) {
            this.group = group;
            this.thumbnail = thumbnail;
        }

        @Override
        public void run() {
            // The index is looked up when the preview fires, from the thumbnail stored when the
            // hover began.
            group.viewManager.getScreenHelper().showScreen(group.indexOfChild(thumbnail));
        }
    }

    /** Eases a page scroll out: fast at first, slowing to a stop. */
    static class ScrollInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            // Computes 1 + (t - 1) cubed. Example: t = 0.5 gives 0.875, so most of the distance is
            // covered early; t = 0 gives 0 and t = 1 gives 1.
            t -= 1.0f;
            return t * t * t + 1.0f;
        }
    }
}
