/*
 * ViewGroup that lays pages side by side at multiples of its width and shows one by scrollX, moved
 * by its own touch tracking, by a Scroller during snaps, or by the indicator. currentScreen
 * changes only when a snap settles in computeScroll or through setCurrentScreen, and
 * onScreenSettled then updates the indicator, the edit flag and the ViewManager. Drags use one
 * dragInfo: beginDrag sets it, onDrop reads it to move the view, onDropCompleted clears it. Page
 * changes are written to ItemDatabase for moved items and to LauncherConfig for count and home
 * page.
 */
package com.baidu.launcher.ui.homeview;

import android.app.StatusBarManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.Scroller;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.ContainerInfo;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.data.model.WidgetItem;
import com.baidu.launcher.ui.dragdrop.DragScrollListener;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.dragdrop.DragView;
import com.baidu.launcher.ui.dragdrop.DropTarget;
import com.baidu.launcher.ui.folder.FolderIcon;
import com.baidu.launcher.ui.manager.ManagedView;
import com.baidu.launcher.ui.manager.ViewManager;
import com.baidu.launcher.ui.manager.ViewTransitionParams;
import com.baidu.launcher.ui.widget.baidu.BaiduWidgetView;

import java.util.ArrayList;

/**
 * The home screen's pages, each a CellLayout, side by side. It scrolls and snaps between them
 * (wrapping round when LauncherConfig.loop is set, with the page effect and wallpaper offset the
 * settings choose), keeps the page indicator in step, places the item views in cells, and is the
 * source and target of drags of home items. A double tap on an empty place runs the action chosen
 * in the gesture settings; a vertical fling runs their swipe up or down.
 */
public class Workspace extends ViewGroup implements DragSource, DropTarget, DragScrollListener,
        IndicatorCallback {
    /**
     * addNewScreen refuses to add pages past this count.
     */
    private static final int MAX_SCREENS = 9;
    /**
     * Marks that no snap is pending; below -1 so it can't clash with the -1 target a looping snap
     * may use.
     */
    private static final int INVALID_SCREEN = -100;
    /**
     * Horizontal release speed in pixels per second, since velocity is computed per 1000 ms, above
     * which the release moves one page whatever the position.
     */
    private static final int SNAP_VELOCITY = 600;
    /** Page effects, the indexes of LauncherConfig.effectType. */
    private static final int EFFECT_CUBE = 1;
    private static final int EFFECT_FADE = 2;
    private static final int EFFECT_ZOOM = 3;

    /** Off while the preview covers the home screen. */
    public boolean touchEnabled = true;
    /**
     * While true, drops are refused and editing and long presses are not allowed.
     */
    public boolean previewShowing;

    /**
     * Starts on the configured home page; onLayout clamps it once the pages exist.
     */
    private int currentScreen = LauncherConfig.homeScreen;
    /**
     * Target of a running snap, which with loop may be -1 or the page count; INVALID_SCREEN
     * otherwise.
     */
    private int nextScreen = INVALID_SCREEN;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * X of the last handled event, used both for the slop test and for each scroll step.
     */
    private float lastMotionX;
    /**
     * True once a horizontal move passes the touch slop; from then on the workspace takes the
     * gesture and scrolls the pages.
     */
    private boolean scrolling;
    private final int touchSlop;
    private final int maximumVelocity;
    private final GestureDetector gestureDetector;

    private Indicator indicator;
    private ViewManager viewManager;
    private ManagedView preview;
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    /**
     * Reset to true on every down and cleared when a scroll starts, so a press that turns into a
     * swipe doesn't become a long press.
     */
    private boolean allowLongPress = true;
    /**
     * False until finishLoading, keeping canEdit and long presses off while data loads.
     */
    private boolean loaded;
    private boolean editing;
    /**
     * Touch info of the item being dragged from here, or null; set in beginDrag, cleared in
     * onDropCompleted.
     */
    private CellInfo dragInfo;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Slop and fling limit are scaled for the screen density by ViewConfiguration.
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // dispatchTouchEvent feeds this detector every event, including ones children handle, so
        // flings and double taps register over items too.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                runDoubleClickAction();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings more vertical than horizontal count; velocityY below 0 means upward
                // on screen.
                if (Math.abs(velocityY) > Math.abs(velocityX)) {
                    runFlingAction(velocityY < 0);
                }
                return true;
            }
        });
        setHapticFeedbackEnabled(false);
    }

    public void setViewManager(ViewManager viewManager) {
        this.viewManager = viewManager;
        // The workspace gets drops and edge-scroll calls only after a ViewManager is set.
        viewManager.getDragController().addDropTarget(this);
        viewManager.getDragController().addDragScrollListener(this);
    }

    /** The preview is told when the pages are reordered. */
    public void setPreview(ManagedView preview) {
        this.preview = preview;
    }

    /** The indicator gets a dot per page and moves the pages when tapped or slid. */
    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
        indicator.setCallback(this);
        indicator.setSlip(true);
        // One dot per existing page; pages added later get their dot in onViewAdded.
        for (int i = 0; i < getChildCount(); i++) {
            indicator.addDot();
        }
        indicator.setCurrentScreen(currentScreen);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Stored so pages and items added later get the same listener; current pages and their
        // items are updated now.
        longClickListener = l;
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup page = (ViewGroup) getChildAt(i);
            page.setOnLongClickListener(l);
            for (int j = 0; j < page.getChildCount(); j++) {
                page.getChildAt(j).setOnLongClickListener(l);
            }
        }
    }

    /** Taps on the item views go to l. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Not passed to super: the workspace itself gets no click listener, only item views added
        // afterwards through addItemView.
        clickListener = l;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Called for pages: each gets the stored long-press listener, and with an indicator set a
        // dot is added and the current dot redrawn.
        child.setOnLongClickListener(longClickListener);
        if (indicator != null) {
            indicator.addDot();
            indicator.setCurrentScreen(currentScreen);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (indicator != null) {
            // Removes one dot without reselecting; removeScreen then calls setCurrentScreen, which
            // updates the indicator.
            indicator.removeDot();
        }
    }

    // ---- pages

    public int getCurrentScreen() {
        return currentScreen;
    }

    /** Shows a page at once. */
    public void setCurrentScreen(int screen) {
        // A running snap is aborted and its target dropped, so computeScroll can't later override
        // the page chosen here.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        nextScreen = INVALID_SCREEN;
        // E.g. 5 with 3 pages gives 2; with no pages it gives 0.
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        // Before the first layout getWidth is 0, so the scroll lands at 0; onLayout then scrolls
        // to currentScreen.
        scrollTo(currentScreen * getWidth(), 0);
        onScreenSettled();
    }

    /** Scrolls to a page; with loop on, one past either end wraps round. */
    public void snapToScreen(int whichScreen) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // With loop, targets may go one past either end, -1 or count, which computeScroll wraps;
        // e.g. snapping to 3 with 3 pages scrolls to three widths, where dispatchDraw shows page
        // 0, then settles on page 0.
        if (LauncherConfig.loop && count > 1) {
            whichScreen = Math.max(-1, Math.min(whichScreen, count));
        } else {
            whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
        }
        nextScreen = whichScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        // One millisecond per pixel plus 150, capped at 600; a 300px move takes 450 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) + 150, 600));
        // The redraw calls computeScroll, which keeps the animation going.
        invalidate();
    }

    public void snapToCurrentScreen() {
        snapToScreen(currentScreen);
    }

    private void snapToDestination() {
        int width = getWidth();
        // Rounds the scroll to the nearest page: scrollX 650 with 480px pages is 1.35, so page 1;
        // with loop, scrollX -300 is -0.625, rounded to -1, the wrap to the last page.
        snapToScreen(width == 0 ? currentScreen : Math.round(getScrollX() / (float) width));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (nextScreen != INVALID_SCREEN) {
            int count = getChildCount();
            // Adding count before the modulo wraps -1 to the last page and count to 0; with 3
            // pages, (-1 + 3) % 3 = 2 and (3 + 3) % 3 = 0.
            currentScreen = (nextScreen + count) % count;
            nextScreen = INVALID_SCREEN;
            // Jumps to the wrapped page's real position, since a looping snap ends outside the
            // pages' range.
            scrollTo(currentScreen * getWidth(), 0);
            onScreenSettled();
        }
    }

    private void onScreenSettled() {
        if (indicator != null) {
            indicator.setCurrentScreen(currentScreen);
        }
        // Leaving the home page ends the edit state set by the home key.
        if (currentScreen != LauncherConfig.homeScreen) {
            editing = false;
        }
        if (viewManager != null) {
            viewManager.onWorkspaceChanged(currentScreen);
        }
    }

    /** Appends an empty page, up to 9; null when there are 9 already. */
    public CellLayout addNewScreen() {
        // addItemView relies on the null here to stop creating pages.
        if (getChildCount() >= MAX_SCREENS) {
            return null;
        }
        CellLayout page = (CellLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.workspace_screen, this, false);
        // addView triggers onViewAdded, so the page gets the long-press listener and, with an
        // indicator, a dot.
        addView(page);
        // The new page count is saved with the home page unchanged.
        LauncherConfig.saveScreenConfig(getChildCount(), LauncherConfig.homeScreen, getContext());
        return page;
    }

    /**
     * Removes a page with its items (deleted as the delete zone deletes them); the items of the
     * pages after it move one page down.
     */
    public void removeScreen(int screen) {
        // The last remaining page can't be removed, and out-of-range indexes are ignored.
        if (getChildCount() <= 1 || screen < 0 || screen >= getChildCount()) {
            return;
        }
        ViewGroup page = (ViewGroup) getChildAt(screen);
        for (int i = page.getChildCount() - 1; i >= 0; i--) {
            View item = page.getChildAt(i);
            // Only children tagged with a BaseItemInfo go through the home view's delete path;
            // others go with the page.
            if (item.getTag() instanceof BaseItemInfo) {
                viewManager.getHomeView().removeDroppedItem(null, item,
                        (BaseItemInfo) item.getTag());
            }
        }
        removeViewAt(screen);
        // Every later page's index is now one lower, so saveScreens rewrites the page of each item
        // whose stored page no longer matches.
        saveScreens();
        int home = LauncherConfig.homeScreen;
        // Home shifts down when it followed the removed page or is now past the end; e.g. 4 pages
        // with home 3: removing 1 gives 2, and removing 3 also gives 2.
        if (home > screen || home >= getChildCount()) {
            home--;
        }
        LauncherConfig.saveScreenConfig(getChildCount(), Math.max(home, 0), getContext());
        // Keeps the same index unless that was the last page, and resets scroll, indicator and
        // edit state.
        setCurrentScreen(Math.min(currentScreen, getChildCount() - 1));
        if (preview != null) {
            preview.onPageChanged(LauncherConfig.homeScreen);
        }
    }

    /** Moves page from to index to, and makes home the home page. */
    public void moveScreen(int from, int to, int home) {
        // The same index only passes on the home page.
        if (from != to) {
            View page = getChildAt(from);
            removeViewAt(from);
            // removeViewAt then addView fire onViewRemoved and onViewAdded, so the indicator loses
            // and regains one dot.
            addView(page, to);
            saveScreens();
            if (currentScreen == from) {
                currentScreen = to;
            }
            requestLayout();
        }
        if (preview != null) {
            preview.onPageChanged(home);
        } else {
            LauncherConfig.saveScreenConfig(getChildCount(), home, getContext());
        }
    }

    /** Stores each item's page where it differs from its page index now. */
    private void saveScreens() {
        // Keeps container and cell and changes only the page, writing only items whose stored page
        // is stale, so unchanged pages cost no writes.
        ItemDatabase db = ItemDatabase.getInstance(getContext());
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup page = (ViewGroup) getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                Object tag = page.getChildAt(j).getTag();
                if (tag instanceof BaseItemInfo && ((BaseItemInfo) tag).screen != i) {
                    BaseItemInfo info = (BaseItemInfo) tag;
                    db.moveItem(info, info.container, i, info.cellX, info.cellY);
                }
            }
        }
    }

    // ---- items

    /** Adds an item view at its cell; taps and long presses go to the home view's listeners. */
    public void addInScreen(View child, int screen, int cellX, int cellY, int spanX, int spanY) {
        addItemView(child, screen, cellX, cellY, spanX, spanY, false);
    }

    /** insert puts the view first among the page's children, else last. */
    public void addItemView(View child, int screen, int cellX, int cellY, int spanX, int spanY,
            boolean insert) {
        // Creates empty pages until the index exists, stopping at the limit; e.g. screen 4 with 3
        // pages adds pages 3 and 4.
        while (screen >= getChildCount() && addNewScreen() != null) {
        }
        CellLayout page = (CellLayout) getChildAt(screen);
        // Still null past the page limit or for a negative index, and the view is then not added.
        if (page == null) {
            return;
        }
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(cellX, cellY, spanX, spanY);
        child.setOnClickListener(clickListener);
        child.setOnLongClickListener(longClickListener);
        child.setHapticFeedbackEnabled(false);
        // Index 0 draws the view under the others and makes it the last one CellLayout's
        // topmost-first hit search reaches.
        page.addView(child, insert ? 0 : -1, lp);
    }

    /** Shows the home shortcuts and folders of the list; earlier ones are replaced. */
    public void bindItems(ArrayList items) {
        // Only shortcut and folder views are cleared; other children such as widgets stay.
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup page = (ViewGroup) getChildAt(i);
            for (int j = page.getChildCount() - 1; j >= 0; j--) {
                Object tag = page.getChildAt(j).getTag();
                if (tag instanceof AppShortcutInfo || tag instanceof ContainerInfo) {
                    page.removeViewAt(j);
                }
            }
        }
        HomeView home = viewManager.getHomeView();
        for (Object o : items) {
            BaseItemInfo item = (BaseItemInfo) o;
            // Shows only items whose container is -100, the value onDrop also stores for items it
            // places on a page.
            if (item.container != -100L) {
                continue;
            }
            View view = null;
            if (item instanceof AppShortcutInfo) {
                view = home.createBubbleView((AppShortcutInfo) item);
            } else if (item instanceof ContainerInfo) {
                view = home.createFolderView((ContainerInfo) item);
            }
            if (view != null) {
                // Stored page, cell and span are used as they are; missing pages are created by
                // addItemView.
                addInScreen(view, item.screen, item.cellX, item.cellY, item.spanX, item.spanY);
            }
        }
    }

    /** The home data is in; long presses may start. */
    public void finishLoading() {
        loaded = true;
        requestLayout();
    }

    public void onResume() {
        updateWallpaperOffset();
        pauseOrResumeWidgets(false);
    }

    /** A page scroll in progress ends on its page. */
    public void onPause() {
        // Aborting moves the Scroller to its end, and computeScroll then settles on the target
        // page rather than leaving it pending.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            computeScroll();
        }
        pauseOrResumeWidgets(true);
    }

    /** The launcher's pause and resume reach the preset widgets on the pages. */
    private void pauseOrResumeWidgets(boolean pause) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup page = (ViewGroup) getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                if (page.getChildAt(j) instanceof BaiduWidgetView) {
                    BaiduWidgetView widget = (BaiduWidgetView) page.getChildAt(j);
                    if (pause) {
                        widget.onPause();
                    } else {
                        widget.onResume();
                    }
                }
            }
        }
    }

    // ---- home key and edit state

    /** Set by a first home key press on the home screen, which goes to the home page. */
    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        // The flag is set before the snap and survives it, because onScreenSettled clears it only
        // when the page reached is not home.
        if (editing && currentScreen != LauncherConfig.homeScreen) {
            snapToScreen(LauncherConfig.homeScreen);
        }
    }

    /** False while the pages scroll or the preview shows. */
    public boolean canEdit() {
        return loaded && !previewShowing && !scrolling && scroller.isFinished();
    }

    public boolean allowLongPress() {
        return allowLongPress && canEdit();
    }

    private void runDoubleClickAction() {
        CellLayout page = (CellLayout) getChildAt(currentScreen);
        Intent intent = LauncherConfig.getDoubleClickIntent();
        // Acts only when the last down on the current page hit no item, as read from the CellInfo
        // tag CellLayout set, and the settings give a type other than 0 and an intent.
        if (page != null && page.getTag() instanceof CellInfo
                && ((CellInfo) page.getTag()).cell == null
                && LauncherConfig.getDoubleClickType() != 0 && intent != null) {
            ((Launcher) getContext()).startActivityInNewTask(intent, null);
        }
    }

    /**
     * A vertical fling, as the gesture settings allow: up opens the app drawer, down expands the
     * notification panel.
     */
    private void runFlingAction(boolean up) {
        if (up && LauncherConfig.gestureUp) {
            ViewTransitionParams params = new ViewTransitionParams();
            params.animated = true;
            viewManager.showView(R.id.all_apps_view, params);
        } else if (!up && LauncherConfig.gestureDown) {
            ((StatusBarManager) getContext().getSystemService(Context.STATUS_BAR_SERVICE))
                    .expandNotificationsPanel();
        }
    }

    /**
     * Shows the page at once and grows it out of bounds, the rectangle its thumbnail had in the
     * preview or the edit view.
     */
    public void scrollToDropTarget(int screen, RectF bounds) {
        setCurrentScreen(screen);
        if (bounds == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Scale factors start the animation at the thumbnail's size; e.g. a 240 by 400 thumbnail
        // on a 480 by 800 workspace starts at 0.5.
        float sx = bounds.width() / getWidth();
        float sy = bounds.height() / getHeight();
        // The pivot is the fixed point of the scaling: px = left + sx * px puts the scaled page's
        // left edge at bounds.left, so left 60 with sx 0.5 gives 120; sx of 1 or more has no such
        // point, so 0.
        float px = sx < 1 ? bounds.left / (1 - sx) : 0;
        float py = sy < 1 ? bounds.top / (1 - sy) : 0;
        ScaleAnimation zoom = new ScaleAnimation(sx, 1, sy, 1, px, py);
        zoom.setDuration(300);
        startAnimation(zoom);
    }

    // ---- touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            // With touch off, the whole gesture is refused, children included.
            return false;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees each event after the children, whatever they return.
        gestureDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both the intercept and touch paths add events, so the tracker also covers moves seen
        // before interception began.
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                allowLongPress = true;
                // A down during a running snap starts in scrolling mode, so the pages are caught
                // at once instead of the touch going to an item.
                scrolling = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel counts; vertical moves stay with the children and the
                // fling detector.
                if (!scrolling && Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    startScrolling(ev);
                }
                break;
            default:
                // Up or cancel without a scroll frees the tracker and leaves the gesture with the
                // children.
                if (!scrolling) {
                    releaseVelocityTracker();
                }
                break;
        }
        // True moves the rest of the gesture from the children to onTouchEvent.
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down that reaches here stops a running snap so the finger takes the pages
                // where they are.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrolling) {
                    // A finger moving left gives a positive dx and scrolls toward later pages.
                    float dx = lastMotionX - ev.getX();
                    lastMotionX = ev.getX();
                    int width = getWidth();
                    // Without loop the pages can be pulled a third of a width past either end,
                    // with loop a full width; e.g. 3 pages of 480px allow -160 to 1120 without
                    // loop and -480 to 1440 with it.
                    int min = LauncherConfig.loop ? -width : -width / 3;
                    int max = (getChildCount() - 1) * width + (LauncherConfig.loop ? width : width / 3);
                    scrollTo(Math.max(min, Math.min(max, (int) (getScrollX() + dx))), 0);
                } else if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    startScrolling(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    // Positive velocity is a swipe to the right, so it goes to the previous page;
                    // speeds within 600 px/s either way snap to the nearest page by position.
                    if (velocity > SNAP_VELOCITY) {
                        snapToScreen(currentScreen - 1);
                    } else if (velocity < -SNAP_VELOCITY) {
                        snapToScreen(currentScreen + 1);
                    } else {
                        snapToDestination();
                    }
                }
                scrolling = false;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    // A cancelled scroll still settles on the nearest page, so no gesture leaves
                    // the pages between two.
                    snapToDestination();
                }
                scrolling = false;
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        // Always true, so the workspace keeps the rest of a gesture that reached it.
        return true;
    }

    private void startScrolling(MotionEvent ev) {
        // Clearing allowLongPress and cancelling the long press keep a swipe from turning into a
        // long press; resetting lastMotionX makes the first scroll step start here instead of
        // jumping by the slop.
        scrolling = true;
        allowLongPress = false;
        lastMotionX = ev.getX();
        View page = getChildAt(currentScreen);
        if (page != null) {
            // ViewGroup.cancelLongPress also reaches the page's items.
            page.cancelLongPress();
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            // Obtained on the first event and recycled on up, cancel or a release without
            // scrolling.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // ---- layout, drawing, effects

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every page is measured exactly to the workspace's size.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i sits i widths to the right; scrollX picks which one is visible.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Outside a drag or snap the scroll is pinned back to the current page, which also clamps
        // it on first layout and after pages were removed.
        if (scroller.isFinished() && !scrolling) {
            currentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
            scrollTo(currentScreen * width, 0);
        }
    }

    /** While a loop wraps round, the page from the other end is drawn beside the first or last. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        int width = getWidth();
        // Only for scrollX outside the pages' range: below 0 the last page is drawn left of page
        // 0, past the last page page 0 is drawn after it; e.g. 3 pages of 480px put page 2 at 960
        // - 1440 = -480.
        if (count > 1 && LauncherConfig.loop) {
            if (getScrollX() < 0) {
                canvas.save();
                canvas.translate(-count * width, 0);
                drawChild(canvas, getChildAt(count - 1), getDrawingTime());
                canvas.restore();
            } else if (getScrollX() > (count - 1) * width) {
                canvas.save();
                canvas.translate(count * width, 0);
                drawChild(canvas, getChildAt(0), getDrawingTime());
                canvas.restore();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Effects and wallpaper follow every scroll change, whether from touch, snap or indicator.
        applyScrollEffect();
        updateWallpaperOffset();
    }

    /** Turns, fades or shrinks each page by how far it is from the middle of the view. */
    private void applyScrollEffect() {
        int width = getWidth();
        if (width == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // How far the scroll has passed page i, in widths and clamped to -1..1: 0 when
            // centred, positive while it leaves to the left; e.g. scrollX 720 with 480px pages
            // gives 0.5 for page 1 and -0.5 for page 2.
            float progress = Math.max(-1, Math.min(1, (getScrollX() - i * width) / (float) width));
            // rest is 1 for the centred page and 0 a full page away; effects not chosen get
            // neutral values, so switching effect leaves no old transform.
            float rest = 1 - Math.abs(progress);
            // Cube turns a page up to 90 degrees about the edge it shares with the page coming in.
            page.setRotationY(LauncherConfig.effectType == EFFECT_CUBE ? -90 * progress : 0);
            page.setPivotX(progress < 0 ? 0 : width);
            page.setPivotY(page.getHeight() / 2f);
            page.setAlpha(LauncherConfig.effectType == EFFECT_FADE ? rest : 1);
            // Zoom shrinks a page to 70% a full page away; progress 0.5 gives 0.85.
            float scale = LauncherConfig.effectType == EFFECT_ZOOM ? 0.7f + 0.3f * rest : 1;
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }

    private void updateWallpaperOffset() {
        int count = getChildCount();
        // Skipped for a single page, where the divisor below would be 0, before attaching, and
        // before layout.
        if (!LauncherConfig.slideWallpaper || getWindowToken() == null || count < 2
                || getWidth() == 0) {
            return;
        }
        WallpaperManager wm;
        try {
            wm = WallpaperManager.getInstance(getContext());
        } catch (LinkageError e) {
            // The host's wallpaper service may not load (Robolectric lacks a class it needs).
            return;
        }
        // Maps the scroll across all pages to 0..1, e.g. 3 pages of 480px at scrollX 480 give 0.5;
        // loop overshoot is clamped below.
        float offset = getScrollX() / (float) ((count - 1) * getWidth());
        // Tells the wallpaper each page is 1/(count - 1) of its travel.
        wm.setWallpaperOffsetSteps(1f / (count - 1), 0);
        wm.setWallpaperOffsets(getWindowToken(), Math.max(0, Math.min(1, offset)), 0);
    }

    // ---- IndicatorCallback

    @Override
    public void onPageSelected(int page) {
        snapToScreen(page);
    }

    @Override
    public void onScroll(float position) {
        // A running snap is stopped so it doesn't fight the slide; the indicator's position is
        // applied without clamping.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scrollTo((int) (position * getWidth()), 0);
    }

    @Override
    public void onScrollFinished(int page) {
        snapToScreen(page);
    }

    // ---- DragScrollListener: the drag controller pages at the screen edges

    @Override
    public void scrollLeft() {
        // Edge paging waits for the previous snap to finish, so a drag held at the edge moves one
        // page per completed snap.
        if (scroller.isFinished()) {
            snapToScreen(currentScreen - 1);
        }
    }

    @Override
    public void scrollRight() {
        if (scroller.isFinished()) {
            snapToScreen(currentScreen + 1);
        }
    }

    // ---- DragSource: a long-pressed home item

    /** Lifts the long-pressed item off its page. */
    public void beginDrag(CellInfo info) {
        // A long press on an empty cell has no view to drag.
        if (info.cell == null) {
            return;
        }
        // Kept so onDrop can move the same view and onDropCompleted can remove it.
        dragInfo = info;
        viewManager.getDragController().startDrag(info.cell, this, info.cell.getTag(), 0,
                viewManager.getStatusBarHeight(), true, true);
    }

    @Override
    public boolean showOnDropFailureAnimation(Object dragInfo, int[] location) {
        return true;
    }

    @Override
    public boolean isFlingToDeleteEnabled() {
        return true;
    }

    /** An item taken by another target (dock, folder) leaves its page. */
    @Override
    public void onDropCompleted(View target, boolean success) {
        // Drops back on the workspace already moved the view in onDrop, so only other targets lead
        // to removal; dragInfo is cleared in every case.
        if (dragInfo != null && success && target != this && dragInfo.cell.getParent() != null) {
            ((ViewGroup) dragInfo.cell.getParent()).removeView(dragInfo.cell);
        }
        dragInfo = null;
    }

    // ---- DropTarget: an item dropped on the current page

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object info) {
        // The dock's all-apps button (no intent) stays in the dock; widgets move only on home.
        boolean widget = source == this && (info instanceof WidgetItem || info instanceof LauncherItem);
        // && binds tighter than ||, so the second line rejects any shortcut whose intent is null,
        // whatever its source.
        if (!(info instanceof AppShortcutInfo || info instanceof ContainerInfo || widget)
                || info instanceof AppShortcutInfo && ((AppShortcutInfo) info).intent == null) {
            return false;
        }
        // A folder under the finger that takes the item accepts the drop even when the page is
        // full.
        if (folderAt(x, y, info) != null) {
            return true;
        }
        BaseItemInfo item = (BaseItemInfo) info;
        CellLayout page = (CellLayout) getChildAt(currentScreen);
        View ignore = source == this && dragInfo != null ? dragInfo.cell : null;
        // Searching from (0, 0) only asks whether any place fits; the dragged view's own cells
        // count as free.
        return page != null && page.findNearestVacantCell(0, 0, item.spanX, item.spanY, ignore,
                new int[2]);
    }

    /** The item goes to the free cell nearest the finger; its new place is stored. */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object info) {
        BaseItemInfo item = (BaseItemInfo) info;
        CellLayout page = (CellLayout) getChildAt(currentScreen);
        // Non-null only for drags started here; that view is reused, other sources get a new view
        // below.
        View view = source == this && dragInfo != null ? dragInfo.cell : null;
        FolderIcon folder = folderAt(x, y, info);
        if (folder != null) {
            // The dragged view leaves its page before the folder gets the item.
            if (view != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            folder.onDrop(source, x, y, xOffset, yOffset, dragView, info);
            return;
        }
        int[] cell = new int[2];
        page.pointToCell(x, y, cell);
        // When no place is found, cell keeps the cell under the finger from pointToCell.
        page.findNearestVacantCell(cell[0], cell[1], item.spanX, item.spanY, view, cell);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        } else if (item instanceof AppShortcutInfo) {
            view = viewManager.getHomeView().createBubbleView((AppShortcutInfo) item);
        } else {
            view = viewManager.getHomeView().createFolderView((ContainerInfo) item);
        }
        // The database row is updated before the view is added, with -100 as container, the value
        // bindItems shows on pages.
        ItemDatabase.getInstance(getContext()).moveItem(item, -100L, currentScreen, cell[0],
                cell[1]);
        addInScreen(view, currentScreen, cell[0], cell[1], item.spanX, item.spanY);
        view.setVisibility(VISIBLE);
    }

    /** The folder icon on the cell under x, y of the current page if it takes the item, else null. */
    private FolderIcon folderAt(int x, int y, Object info) {
        CellLayout page = (CellLayout) getChildAt(currentScreen);
        int[] cell = new int[2];
        page.pointToCell(x, y, cell);
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // Matches only a folder whose top-left cell is the one under the finger, so a wider
            // folder matches only there.
            if (child instanceof FolderIcon && lp.cellX == cell[0] && lp.cellY == cell[1]
                    && ((FolderIcon) child).isAcceptable(info)) {
                return (FolderIcon) child;
            }
        }
        return null;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object info) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object info) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object info) {
    }

    @Override
    public void onFlingToDelete(DragSource source, Object info, int x, int y, PointF vec) {
    }

    @Override
    public boolean isDropEnabled() {
        // isShown is false while the workspace or an ancestor is hidden, so drops are refused
        // then.
        return isShown() && !previewShowing;
    }
}
