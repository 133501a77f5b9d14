/*
 * Shows installed apps in pages so the user can pick them. loadApps reads the apps on a background
 * task, and setItems lists them after the given items. The first exact-height measure that has
 * items then works out the grid through a PagedViewCellLayout that is never attached. syncPages
 * then builds the pages and indicator dots, and loadPage fills them, tagging each cell with its
 * SelectAppItem so a tap reports it to the container. These steps share the item list, the cell
 * counts and the task. setIndicator must come before pages are synced, since syncPages and
 * onPageEndMoving use the indicator without a null check.
 */
package com.baidu.launcher.ui.common;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.ui.homeview.Indicator;

import java.util.ArrayList;

/**
 * Pages of tickable apps for the pickers (folder filling, multiple choice), one indicator dot per
 * page. Each cell is a SelectAppTextView tagged with its SelectAppItem; taps go to the container.
 */
public class SelectAppPagedView extends BaiduViewPagger implements View.OnClickListener {
    private final ArrayList<SelectAppItem> items = new ArrayList<SelectAppItem>();
    /**
     * Used only to compute cell counts from this view's size and the page padding and gaps.
     */
    private final PagedViewCellLayout measureLayout;
    private Indicator indicator;
    private SelectAppListener container;
    /**
     * The load in flight, or null; a new load or release cancels it.
     */
    private LoadTask task;

    public SelectAppPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        measureLayout = new PagedViewCellLayout(context);
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
    }

    public void setContainer(SelectAppListener container) {
        this.container = container;
    }

    public ArrayList<SelectAppItem> getAllItems() {
        return items;
    }

    /**
     * Lists given first (selected as told), then the installed apps not among them. For type 11,
     * a folder of the app list, only apps outside any folder are added. Loads in the background,
     * then tells the container.
     */
    public void loadApps(ArrayList given, int type, boolean selected) {
        if (task != null) {
            // A cancelled AsyncTask never reaches onPostExecute, so a stale load cannot overwrite
            // newer items.
            task.cancel(false);
        }
        task = new LoadTask(given, type, selected);
        task.execute();
    }

    /** Stops loading and drops the pages and items. */
    public void release() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        removeAllViews();
        items.clear();
        // Dropping the container stops any further taps or load callbacks from reaching the
        // screen.
        container = null;
    }

    private static ComponentName componentOf(Object item) {
        BaseItem info = (BaseItem) item;
        return info.intent != null ? info.intent.getComponent() : null;
    }

    private void setItems(ArrayList given, int type, boolean selected, ArrayList<AppInfo2> apps) {
        items.clear();
        // Components of the given items, so an installed app already given is not listed twice:
        // given [A] with apps [A, B] yields A as passed and B unticked.
        ArrayList<ComponentName> listed = new ArrayList<ComponentName>();
        if (given != null) {
            for (Object item : given) {
                items.add(new SelectAppItem(item, selected));
                listed.add(componentOf(item));
            }
        }
        for (AppInfo2 app : apps) {
            if (!listed.contains(app.componentName) && (type != 11 || app.container == -1000)) {
                items.add(new SelectAppItem(app, false));
            }
        }
        // If the grid is already known, pages are rebuilt now; otherwise the next measure works it
        // out.
        if (isDataReady()) {
            invalidatePageData(0, false);
        } else {
            requestLayout();
        }
        if (container != null) {
            container.onAllAppsLoaded();
        }
    }

    /** The grid is worked out on the first final (exact height) measure that has items. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This runs once, since setDataIsReady closes the check. It waits for items so the grid is
        // not fixed before a load, and for an exact height so the row count uses the final size.
        if (!isDataReady() && !items.isEmpty() && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setDataIsReady();
            setMeasuredDimension(width, height);
            measureLayout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
            measureLayout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight,
                    pageLayoutPaddingBottom);
            // The counts are unbounded, so only the space limits them.
            measureLayout.calculateCellCount(width, height, Integer.MAX_VALUE, Integer.MAX_VALUE);
            cellCountX = measureLayout.getCellCountX();
            cellCountY = measureLayout.getCellCountY();
            invalidatePageData(0, false);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void syncPages() {
        removeAllViews();
        indicator.removeAllViews();
        int cells = cellCountX * cellCountY;
        // Ceiling division: 16 cells per page and 35 items gives (35 + 15) / 16 = 3 pages. A zero
        // cell count gives no pages instead of dividing by zero.
        int pages = cells == 0 ? 0 : (items.size() + cells - 1) / cells;
        for (int i = 0; i < pages; i++) {
            PagedViewCellLayout page = new PagedViewCellLayout(getContext());
            page.setCellCount(cellCountX, cellCountY);
            page.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
            page.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight,
                    pageLayoutPaddingBottom);
            addView(page);
            indicator.addDot();
        }
        indicator.setCurrentScreen(0);
    }

    @Override
    public void loadPage(int page, boolean immediate) {
        int cells = cellCountX * cellCountY;
        // Items for this page: page 2 of 16-cell pages with 35 items covers indexes 32 to 34.
        int start = page * cells;
        int end = Math.min(start + cells, items.size());
        PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(page);
        // The page is cleared first, so reloading it does not add duplicate cells.
        layout.removeAllViewsOnPage();
        for (int i = start; i < end; i++) {
            SelectAppItem item = items.get(i);
            BaseItem info = (BaseItem) item.item;
            SelectAppTextView cell = new SelectAppTextView(getContext());
            if (info.icon != null) {
                cell.setCompoundDrawablesWithIntrinsicBounds(null, new AlphaDrawable(info.icon), null, null);
            }
            cell.setText(info.title);
            // The tag is the SelectAppItem, so the container can read and toggle the tick from the
            // tapped view.
            cell.setTag(item);
            cell.setItemSelected(item.selected);
            cell.setOnClickListener(this);
            int index = i - start;
            // The id is the item's index in the whole list, and index -1 appends. The cell
            // position is row by row within the page, so it is always on the grid.
            layout.addViewToCellLayout(cell, -1, i,
                    new PagedViewCellLayout.LayoutParams(index % cellCountX, index / cellCountX, 1, 1, index));
        }
        layout.refreshLayout();
    }

    @Override
    public void onPageEndMoving() {
        super.onPageEndMoving();
        // The indicator follows the page only once scrolling has settled.
        indicator.setCurrentScreen(getCurrentPage());
    }

    @Override
    public void onClick(View v) {
        if (container != null) {
            container.onItemClick(v);
        }
    }

    /** Draws the pages in view, clipped to this view. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() > 0) {
            // After the normal pass, the visible pages are drawn again from last to first, clipped
            // to the view's area at the current scroll.
            getVisiblePages(tempVisiblePagesRange);
            canvas.save();
            canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            for (int i = tempVisiblePagesRange[1]; i >= tempVisiblePagesRange[0]; i--) {
                drawChild(canvas, getPageAt(i), getDrawingTime());
            }
            canvas.restore();
        }
    }

    /** Reads the installed apps off the main thread. */
    private class LoadTask extends AsyncTask<Void, Void, ArrayList<AppInfo2>> {
        private final ArrayList given;
        private final int type;
        private final boolean selected;

        LoadTask(ArrayList given, int type, boolean selected) {
            this.given = given;
            this.type = type;
            this.selected = selected;
        }

        @Override
        protected ArrayList<AppInfo2> doInBackground(Void... params) {
            // This runs off the main thread, using the context of the enclosing view.
            return AppsDataManager.getInstance(getContext()).getApps();
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo2> apps) {
            // The task is cleared before the items are set, so a later release does not cancel a
            // finished task.
            task = null;
            setItems(given, type, selected, apps);
        }
    }
}
