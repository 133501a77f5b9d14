/*
 * Paged grid for the double-click picker that lists installed apps or activities that create
 * shortcuts. switchMode fills one of two item lists. The first measure that has items sizes the
 * grid through layoutGrid, from the available space and the styled row and column limits.
 * syncPages builds one empty page and one indicator dot per page, and loadPage fills a page from
 * the active list. Pages sit in reverse child order, which getPageAt, indexToPage and dispatchDraw
 * rely on. While scrolling, screenScrolled either applies 3D page transforms or, on older
 * platforms, shifts the edge page during overscroll.
 */
package com.baidu.launcher.ui.homeview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.ui.common.ActionTextView;
import com.baidu.launcher.ui.common.AlphaDrawable;
import com.baidu.launcher.ui.common.BaiduViewPagger;
import com.baidu.launcher.ui.common.PagedViewCellLayout;
import com.baidu.launcher.config.BitmapLoader;

import java.util.ArrayList;

public class DoubleClickSelectView extends BaiduViewPagger {

    /**
     * Mode values for switchMode; the dialog maps its type 1 to TYPE_APPS and anything else to
     * TYPE_SHORTCUTS.
     */
    public static int TYPE_APPS = 0;
    public static int TYPE_SHORTCUTS = 1;

    /**
     * Multiplied by density for each page's camera distance in applyPageTransforms.
     */
    private static float CAMERA_DISTANCE = 6500;
    /**
     * Scale a page shrinks toward as its scroll progress goes negative.
     */
    private static float SIDE_PAGE_SCALE = 0.48f;
    /**
     * Fraction of the width used as the rotation pivot for the first page; the last page uses one
     * minus it.
     */
    private static float PIVOT_FACTOR = 0.65f;
    /**
     * Rotation in degrees at a scroll progress of 1 for an edge page pulled past its end.
     */
    private static float ROTATION_ANGLE = 22f;
    /**
     * Fraction of the page width that an edge page shifts by per unit of overscroll progress on
     * older platforms.
     */
    private static float OVERSCROLL_FACTOR = 0.38f;

    private final LayoutInflater inflater;

    /**
     * Limits read from the styled attributes; -1, the default when unset, means no limit.
     */
    private int maxColumns;
    private int maxRows;
    private int pageContentWidth;
    /**
     * appItems holds AppInfo2 and shortcutItems holds ResolveInfo; only the list for currentMode
     * drives page counts and cells.
     */
    private ArrayList appItems;
    private ArrayList shortcutItems;
    /**
     * Used only to work out cell counts and content width; it is never added as a child.
     */
    private PagedViewCellLayout measureLayout;
    private int currentMode = TYPE_APPS;
    private Indicator indicator;
    private OnClickListener itemClickListener;
    private int pageCount;

    public DoubleClickSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        appItems = new ArrayList();
        shortcutItems = new ArrayList();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AppsCustomizePagedView, 0, 0);
        maxColumns = a.getInt(0, -1);
        maxRows = a.getInt(1, -1);
        a.recycle();

        measureLayout = new PagedViewCellLayout(getContext());

        useHardwareLayers = false;
    }

    /**
     * Maps each page's scroll progress to scale, slide, alpha and rotation. At negative progress a
     * page shrinks toward SIDE_PAGE_SCALE and slides by progress times width, for example 0.5
     * times the width left at -0.5, and fades through the accelerate curve. At positive progress
     * it keeps full size and fades through the decelerate curve. The first page pulled past its
     * start and the last page pulled past its end instead rotate with no fade, slide or shrink.
     */
    private void applyPageTransforms(int screenCenter) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getPageAt(i);
            if (v != null) {
                float scrollProgress = getScrollProgress(screenCenter, v, i);

                float interpolatedProgress = scrollInterpolator.getInterpolation(Math.abs(Math.min(scrollProgress, 0)));

                float scale = (1 - interpolatedProgress)
                        + interpolatedProgress * SIDE_PAGE_SCALE;
                float translationX = Math.min(0, scrollProgress) * v.getMeasuredWidth();

                float alpha;
                if (scrollProgress < 0) {
                    if (scrollProgress < 0) {
                        alpha = accelerateInterpolator.getInterpolation(1 - Math.abs(scrollProgress));
                    } else {
                        alpha = 1;
                    }
                } else {
                    alpha = decelerateInterpolator.getInterpolation(1 - scrollProgress);
                }

                v.setCameraDistance(density * CAMERA_DISTANCE);

                int width = v.getMeasuredWidth();
                int height = v.getMeasuredHeight();

                // For example, progress -0.2 on the first page gives a rotation of 22 * 0.2 = 4.4
                // degrees about a pivot at 65 percent of the width.
                if (i == 0 && scrollProgress < 0) {
                    // first page
                    v.setPivotX(PIVOT_FACTOR * width);
                    v.setRotationY(-ROTATION_ANGLE * scrollProgress);
                    alpha = 1f;
                    translationX = 0f;
                    scale = 1f;
                } else if (i == getChildCount() - 1 && scrollProgress > 0) {
                    // Last page
                    v.setPivotX((1 - PIVOT_FACTOR) * width);
                    v.setRotationY(-ROTATION_ANGLE * scrollProgress);
                    alpha = 1f;
                    translationX = 0f;
                    scale = 1f;
                } else {
                    // mid page
                    v.setPivotY(height / 2.0f);
                    v.setPivotX(width / 2.0f);
                    v.setRotationY(0f);
                }

                v.setTranslationX(translationX);
                v.setScaleX(scale);
                v.setScaleY(scale);

                v.setAlpha(alpha);

                // If the view has 0 alpha, we set it to be invisible so as to
                // prevent
                // it from accepting touches
                if (alpha < 0.020833334f) {
                    v.setVisibility(INVISIBLE);
                } else if (v.getVisibility() != VISIBLE) {
                    v.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Shapes how quickly pages shrink as their negative progress grows.
     */
    PageScrollInterpolator scrollInterpolator = new PageScrollInterpolator(0.5f);

    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(0.9f);
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(4f);

    private void setChildrenVisibility(ViewGroup viewGroup, int visibility) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setVisibility(visibility);
        }
    }

    /**
     * True when the list for the current mode is non-empty; onMeasure uses it to hold off the
     * first grid layout.
     */
    private boolean hasItems() {
        boolean result = true;
        if (currentMode == TYPE_APPS) {
            if (appItems.isEmpty()) {
                result = false;
            }
        } else {
            if (shortcutItems.isEmpty()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Pages needed for the current list at cellCountX times cellCountY per page, rounded up; 25
     * apps in a 4 by 3 grid give ceil(25 / 12) = 3. Stays 0 until layoutGrid has set both counts,
     * so syncPages builds nothing before then.
     */
    private void updatePageCount() {
        if (cellCountX == 0 || cellCountY == 0) {
            pageCount = 0;
            return;
        }
        if (currentMode == TYPE_APPS) {
            pageCount = (int) Math.ceil((float) appItems.size() / (cellCountX * cellCountY));
        } else {
            pageCount = (int) Math.ceil((float) shortcutItems.size() / (cellCountX * cellCountY));
        }
    }

    /**
     * Fills the page with cells for the items from page times cells-per-page, clamped to the list
     * end; with 12 cells, page 2 shows items 24 to 35. Each cell is tagged with its item and gets
     * the stored click listener. Items without an icon are skipped but keep their index, so they
     * leave a gap in the grid.
     */
    private void loadAppPage(int page, boolean immediate) {
        int numCells = cellCountX * cellCountY;
        int startIndex = page * numCells;

        int endIndex = Math.min(startIndex + numCells, appItems.size());
        PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(page);
        // Clears earlier cells so that reloading a page does not stack them.
        layout.removeAllViewsOnPage();

        for (int i = startIndex; i < endIndex; ++i) {
            final BaseItem item = (BaseItem) appItems.get(i);
            if (item.icon == null) {
                continue;
            }
            final ActionTextView tv = (ActionTextView) inflater.inflate(R.layout.selected_item,
                    layout, false);
            tv.dragEnabled = false;
            tv.setCompoundDrawablesWithIntrinsicBounds(null, new AlphaDrawable(
                    item.icon), null, null);
            tv.setText(item.title);
            tv.setTag(item);
            tv.setOnClickListener(itemClickListener);

            // Row-major placement: with 4 columns, index 5 goes to column 1, row 1.
            final int index = i - startIndex;
            int x = index % cellCountX;
            int y = (index / cellCountX);

            layout.addViewToCellLayout(tv, -1, i, new PagedViewCellLayout.LayoutParams(x, y, 1, 1, index));

        }
        layout.refreshLayout();
    }

    /**
     * Same paging as loadAppPage, but over shortcutItems, and every entry gets a cell. Each icon
     * and label is loaded from the package manager for its ResolveInfo, and the icon becomes a
     * bitmap through BitmapLoader.createIconBitmap.
     */
    private void loadShortcutPage(int page, boolean immediate) {
        int numCells = cellCountX * cellCountY;
        int startIndex = page * numCells;
        int endIndex = Math.min(startIndex + numCells, shortcutItems.size());
        PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(page);
        layout.removeAllViewsOnPage();

        for (int i = startIndex; i < endIndex; ++i) {
            final ResolveInfo item = (ResolveInfo) shortcutItems.get(i);

            final ActionTextView tv = (ActionTextView) inflater.inflate(R.layout.selected_item,
                    layout, false);
            tv.dragEnabled = false;
            Drawable iconDrawable = item.loadIcon(mContext.getPackageManager());
            Bitmap icon = BitmapLoader.createIconBitmap(iconDrawable, mContext.getApplicationContext());
            tv.setCompoundDrawablesWithIntrinsicBounds(null, new AlphaDrawable(
                    icon), null, null);
            tv.setText(item.loadLabel(mContext.getPackageManager()));
            tv.setTag(item);
            tv.setOnClickListener(itemClickListener);

            final int index = i - startIndex;
            int x = index % cellCountX;
            int y = (index / cellCountX);

            layout.addViewToCellLayout(tv, -1, i, new PagedViewCellLayout.LayoutParams(x, y, 1, 1));

        }
        layout.refreshLayout();
    }

    /**
     * Applies the grid size, gaps and padding, then measures the page no larger than this view,
     * with the content width as its minimum width; the page's children are GONE during the measure
     * and VISIBLE afterwards.
     */
    private void setupPage(PagedViewCellLayout layout) {
        layout.setCellCount(cellCountX, cellCountY);
        layout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
        layout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight, pageLayoutPaddingBottom);

        // Set the entire page invisible for now
        setChildrenVisibility(layout, View.GONE);

        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                MeasureSpec.AT_MOST);

        layout.setMinimumWidth(getPageContentWidth());
        layout.measure(widthSpec, heightSpec);

        // Reset the page visibility
        setChildrenVisibility(layout, View.VISIBLE);
    }

    @Override
    protected void onReset() {
        super.onReset();
        allowLongPress = false;
    }

    /**
     * Sizes the grid for the given space: measureLayout counts how many cells fit within the
     * styled limits, and rows are raised to at least 3, so room for 4 by 2 becomes 4 by 3. Then
     * the page count and content width are recomputed, and page data is invalidated starting from
     * page 0.
     */
    protected void layoutGrid(int width, int height) {
        int cellLimitX = Integer.MAX_VALUE;
        int cellLimitY = Integer.MAX_VALUE;

        if (maxColumns > -1) {
            cellLimitX = Math.min(cellLimitX, maxColumns);
        }

        if (maxRows > -1) {
            cellLimitY = Math.min(cellLimitY, maxRows);
        }

        measureLayout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
        measureLayout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight, pageLayoutPaddingBottom);
        measureLayout.calculateCellCount(width, height, cellLimitX, cellLimitY);

        cellCountX = measureLayout.getCellCountX();
        cellCountY = measureLayout.getCellCountY();

        if (cellCountY < 3) {
            cellCountY = 3;
        }

        // Must follow the cell counts above, because the page count divides by them.
        updatePageCount();

        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                MeasureSpec.AT_MOST);
        measureLayout.measure(widthSpec, heightSpec);
        pageContentWidth = measureLayout.getContentWidth();

        invalidatePageData(0, false);
    }

    /**
     * Refills the list for the mode. Apps are copied from AppsDataManager when it is loaded;
     * otherwise a loading spinner is inflated into the parent view, which must be a ViewGroup, and
     * LoadAppsTask is started. Shortcuts come from a package-manager query for
     * ACTION_CREATE_SHORTCUT. Before the data is ready, only a layout request is made when there
     * are items, so onMeasure runs the first layoutGrid; after that, pages are rebuilt either
     * animated or through syncPages.
     */
    public void switchMode(int mode, boolean animation) {
        currentMode = mode;
        if (currentMode == TYPE_APPS) {
            appItems.clear();
            AppsDataManager dataManager = AppsDataManager.getInstance(mContext);
            if (dataManager.isLoaded()) {
                final ArrayList<AppInfo2> list = dataManager.getApps();
                for (AppInfo2 data : list) {
                    appItems.add(data);
                }
            } else {
                ViewGroup viewGroup = (ViewGroup) getParent();
                LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.loading_progressbar, viewGroup);
                new LoadAppsTask(this).execute();
            }
        } else {
            shortcutItems.clear();
            final Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            shortcutItems = (ArrayList) mContext.getPackageManager()
                    .queryIntentActivities(shortcutIntent, 0);
        }
        if (!isDataReady()) {
            updatePageCount();
            if (hasItems()) {
                requestLayout();
            }
        } else {
            updatePageCount();
            if (animation) {
                invalidatePageDataAnimated(0);
            } else {
                syncPages();
            }
        }
    }

    @Override
    protected void onTouchMoved(MotionEvent event) {
    }

    @Override
    public View getPageAt(int i) {
        return getChildAt(getChildCount() - i - 1);
    }

    @Override
    public void loadPage(int page, boolean immediate) {
        if (page >= pageCount) {
            return;
        }
        if (currentMode == TYPE_APPS) {
            loadAppPage(page, immediate);
        } else {
            loadShortcutPage(page, immediate);
        }
    }

    @Override
    public int indexToPage(int i) {
        return getChildCount() - i - 1;
    }

    @Override
    public void screenScrolled(int screenCenter) {
        if (LauncherApplication.isIceCreamSandwichOrLater()) {
            applyPageTransforms(screenCenter);
        } else {
            if (overScrollX >= 0 && overScrollX <= maxScrollX) {
                // Not overscrolling: reset both edge pages
                PagedViewCellLayout leftPage = (PagedViewCellLayout) getChildAt(0);
                PagedViewCellLayout rightPage = (PagedViewCellLayout) getChildAt(getChildCount() - 1);
                if (leftPage != null) {
                    leftPage.overScrollOffset = 0;
                }
                if (rightPage != null) {
                    rightPage.overScrollOffset = 0;
                }
            } else {
                int index = 0;
                float scrollProgress = 0;
                // Overscroll below 0 stretches page 0; overscroll beyond maxScrollX stretches the
                // page at getChildCount() - 1.
                if (overScrollX < 0) {
                    index = 0;
                } else {
                    index = getChildCount() - 1;
                }

                PagedViewCellLayout pageToOverscroll = (PagedViewCellLayout) getPageAt(index);
                if (pageToOverscroll != null) {
                    scrollProgress = getScrollProgress(screenCenter, pageToOverscroll, index);
                    // For example, progress -0.1 on a 480-pixel page gives an offset of 0.1 * 480
                    // * 0.38 = 18 pixels.
                    pageToOverscroll.overScrollOffset = (int) (-scrollProgress
                            * pageToOverscroll.getWidth() * OVERSCROLL_FACTOR);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() > 0) {
            getVisiblePages(tempVisiblePagesRange);
            int leftScreen = tempVisiblePagesRange[0];
            int rightScreen = tempVisiblePagesRange[1];
            // getVisiblePages fills the shared range with the first and last visible page; -1 in
            // either slot means nothing is drawn here.
            if (leftScreen != -1 && rightScreen != -1) {
                final long drawingTime = getDrawingTime();
                if (LauncherApplication.isIceCreamSandwichOrLater()) {
                    // Clip to the bounds
                    canvas.save();
                    canvas.clipRect(getScrollX(), getScrollY(), getScrollX()
                            + getRight() - getLeft(),
                            getScrollY() + getBottom() - getTop());

                    // Draw the visible pages from right to left
                    for (int i = rightScreen; i >= leftScreen; --i) {
                        final View v = getPageAt(i);
                        drawChild(canvas, v, drawingTime);
                    }

                    canvas.restore();
                } else {
                    for (int i = leftScreen; i <= rightScreen; ++i) {
                        final View v = getPageAt(i);
                        float scrollOffset = 0;
                        if (v instanceof PagedViewCellLayout) {
                            scrollOffset = ((PagedViewCellLayout) v).overScrollOffset;
                        }
                        canvas.save();
                        // The restore that follows undoes the shift, so each offset moves only its
                        // own page.
                        canvas.translate(scrollOffset, 0);
                        drawChild(canvas, v, drawingTime);
                        canvas.restore();
                    }
                }
            }
        }
    }

    @Override
    public void syncPages() {
        removeAllViews();
        indicator.removeAllViews();
        Context context = getContext();
        for (int i = 0; i < pageCount; i++) {
            PagedViewCellLayout layout = new PagedViewCellLayout(context);
            setupPage(layout);
            addView(layout);
            indicator.addDot();
        }
    }

    @Override
    public void onPageSettle(int oldPage, int newPage, int direction) {
        super.onPageSettle(oldPage, newPage, direction);
    }

    @Override
    public void onPageEndMoving() {
        super.onPageEndMoving();
        // The indicator follows the page once scrolling stops.
        indicator.setCurrentScreen(getCurrentPage());
    }

    @Override
    public void onPageBeginMoving() {
        super.onPageBeginMoving();
    }

    @Override
    public void onFlingStart() {
        super.onFlingStart();
    }

    /**
     * Returns the app list whatever the current mode is.
     */
    protected ArrayList getAllItems() {
        return appItems;
    }

    public int getPageContentWidth() {
        return pageContentWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (!isDataReady() && hasItems()) {
            setDataIsReady();
            // Set before layoutGrid, because layoutGrid builds its measure specs from
            // getMeasuredWidth and getMeasuredHeight.
            setMeasuredDimension(widthSize, heightSize);
            layoutGrid(widthSize, heightSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setCurrentPage(int currentPage) {
        // Keeps the indicator in step when the page is set directly.
        super.setCurrentPage(currentPage);
        indicator.setCurrentScreen(getCurrentPage());
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }
}
