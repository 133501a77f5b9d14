/*
 * A paged edit-mode picker that shows four sections of pages in a fixed order: apps, widgets,
 * activities that create shortcuts, and folders. LoadPagesTask fills the four lists off the main
 * thread. The first measure that finds data, or the task's completion after that, sets the grid
 * size and page counts, and each page is then filled from its slice of the matching list. Page
 * indexes run opposite to child indexes, so pages are added folders-first and read back through
 * getPageAt. Clicks and long clicks go to the EditActionListener, which also hears when paging
 * crosses into another section; the Indicator gets one dot per added page.
 */
package com.baidu.launcher.ui.editview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.config.BitmapLoader;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.WidgetInfo;
import com.baidu.launcher.ui.common.ActionTextView;
import com.baidu.launcher.ui.common.AlphaDrawable;
import com.baidu.launcher.ui.common.DraggableViewPagger;
import com.baidu.launcher.ui.common.GridLayout;
import com.baidu.launcher.ui.common.PagedViewCellLayout;
import com.baidu.launcher.ui.common.PageItem;
import com.baidu.launcher.ui.common.WidgetPageLayout;
import com.baidu.launcher.ui.common.WidgetPageLayoutParams;
import com.baidu.launcher.ui.folder.FolderIcon;
import com.baidu.launcher.ui.homeview.Indicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class EditAppsListView extends DraggableViewPagger implements OnClickListener {
	/**
	 * Multiplied by the screen density before it is set as each page's camera distance, so the 3D
	 * edge rotation looks alike on different densities.
	 */
	private static float cameraDistance = 6500;
	/**
	 * Scale a page reaches when its scroll progress hits -1; see updateTransition.
	 */
	private static float transitionScale = 0.48f;
	/**
	 * Fraction of the width used as the rotation pivot for the first page; the last page uses one
	 * minus this.
	 */
	private static float transitionPivot = 0.65f;
	private static float transitionMaxRotation = 22.0f;

	/**
	 * Share of a page's width it is shifted by per unit of overscroll progress, on platforms older
	 * than Ice Cream Sandwich.
	 */
	private static float overscrollTranslationFactor = 0.38f;

	private final LayoutInflater inflater;

	/**
	 * The four item lists are replaced as whole objects by LoadPagesTask.onPostExecute, so a
	 * reference held elsewhere can go stale after a reload.
	 */
	ArrayList apps;
	public ArrayList widgetItems;
	public ArrayList shortcuts;
	public ArrayList folders;

	private int pageContentWidth;

	private HashMap itemMap;
	private ArrayList itemList;

	/**
	 * App index whose page the pager opens on when data becomes ready; -1 means none and leads to
	 * page 0. Reset once a page move ends.
	 */
	private int savedItemIndex = -1;

	private int dragItemIndex;

	private Indicator indicator;

	/**
	 * Section of the current page: 0 apps, 1 widgets, 2 shortcuts, 3 folders, matching
	 * getPageTypeForPage.
	 */
	private int pageType;

	/**
	 * Upper bounds on grid columns and rows read from attributes; -1 means no bound.
	 */
	private int maxCellCountX;
	private int maxCellCountY;
	private int widgetWidthGap;
	private int widgetHeightGap;
	private int widgetCountX;
	private int widgetCountY;
	/**
	 * Never added to the view tree; it is only used to work out the cell counts and the content
	 * width that the real pages share.
	 */
	private PagedViewCellLayout measuringLayout;

	private ObjectAnimator fadeInAnimator;

	private Object extra;
	private int numAppsPages;
	private int numWidgetPages;
	private int numShortcutPages;
	private int numFolderPages;

	private EditActionListener listener = null;
	CurveInterpolator scaleInterpolator = new CurveInterpolator(0.5f);
	private AccelerateInterpolator leftAlphaInterpolator = new AccelerateInterpolator(0.9f);
	private DecelerateInterpolator rightAlphaInterpolator = new DecelerateInterpolator(4.0f);

	Context context;

	/**
	 * Used to inflate the view from XML.
	 *
	 * @param context
	 *            The application's context.
	 * @param attrs
	 *            The attributes set containing the view's customization
	 *            values.
	 */
	public EditAppsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		apps = new ArrayList();
		widgetItems = new ArrayList();
		shortcuts = new ArrayList();
		folders = new ArrayList();

		// Values are read by position in the AppsCustomizePagedView styleable: 0 and 1 are the
		// grid limits, 2 and 3 the widget gaps in pixels, 4 and 5 the widget grid, which defaults
		// to 2 by 3.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AppsCustomizePagedView, 0, 0);
		maxCellCountX = a.getInt(0, -1);
		maxCellCountY = a.getInt(1, -1);
		widgetWidthGap = a.getDimensionPixelSize(2, 0);
		widgetHeightGap = a.getDimensionPixelSize(3, 0);
		widgetCountX = a.getInt(4, 2);
		widgetCountY = a.getInt(5, 3);
		a.recycle();

		measuringLayout = new PagedViewCellLayout(getContext());

		fadeInAdjacentScreens = false;

	}

	/**
	 * Sets one visibility on every direct child; setupPage uses it to hide a page's cells while
	 * the page is measured.
	 */
	private void setVisibilityOnChildren(ViewGroup group, int visibility) {
		int count = group.getChildCount();
		for (int index = 0; index < count; index++) {
			group.getChildAt(index).setVisibility(visibility);
		}

	}

	/**
	 * Maps a page index to its section by comparing it with the running section totals. With 2 app
	 * pages, 1 widget page and 1 shortcut page, indexes 0 and 1 give 0, index 2 gives 1, index 3
	 * gives 2, and 4 and above give 3.
	 */
	private int getPageTypeForPage(int index) {
		int page = 0;
		if (index >= numAppsPages) {
			page = 1;
		}
		if (index >= numAppsPages + numWidgetPages) {
			page = 2;
		}
		if (index >= numAppsPages + numWidgetPages + numShortcutPages) {
			page = 3;
		}
		return page;
	}

	/**
	 * Applies the Ice Cream Sandwich scroll effect to every page. A page with negative progress
	 * shrinks along the CurveInterpolator and fades on an accelerating curve. A page with positive
	 * progress only fades, on a decelerating curve. Example: progress -0.5 interpolates to 0.75,
	 * giving scale 1 - 0.75 + 0.75 × 0.48 = 0.61.
	 */
	private void updateTransition(int position) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getPageAt(i);
			if (v != null) {

				float scrollProgress = getScrollProgress(position, v, i);

				// Only negative progress drives the scale; for positive progress the input is 0,
				// so the scale stays 1.
				float interpolatedProgress = (scaleInterpolator.getInterpolation(Math
						.abs(Math.min(scrollProgress, 0))));
				float scale = 1.0f - interpolatedProgress
						+ (interpolatedProgress * transitionScale);
				// Shifts the page by its own progress times its width, and only on the negative
				// side.
				float translationX = Math.min(0.0f, scrollProgress)
						* v.getMeasuredWidth();
				float rotationY = 0.0f;
				float alpha = 1.0f;

				float alphaProgress = 1.0f;

				if (scrollProgress < 0) {
					if (scrollProgress < 0) {
						alphaProgress = leftAlphaInterpolator
								.getInterpolation(1 - Math.abs(scrollProgress));
					} else {
						alphaProgress = 1.0f;
					}
					alpha = alphaProgress;
				} else {
					DecelerateInterpolator interpolator = rightAlphaInterpolator;

					alphaProgress = interpolator
							.getInterpolation(1.0f - scrollProgress);
					alpha = alphaProgress;
				}

				v.setCameraDistance(density * cameraDistance);

				int width = v.getMeasuredWidth();
				int height = v.getMeasuredHeight();

				// Overscroll past the first or last page does not shrink or fade the page. It
				// rotates the page about a pivot off its center, by up to 22 degrees at a progress
				// of ±1.
				if (i == 0 && scrollProgress < 0) {
					v.setPivotX(transitionPivot * width);
					v.setRotationY(-transitionMaxRotation * scrollProgress);
					translationX = 0;
					alpha = 1.0f;
					scale = 1.0f;

				} else if (i == getChildCount() - 1 && scrollProgress > 0) {
					v.setPivotX((1 - transitionPivot) * width);
					v.setRotationY(-transitionMaxRotation * scrollProgress);

					translationX = 0;
					alpha = 1.0f;
					scale = 1.0f;

				} else {
					// Middle pages get a centered pivot and no rotation, which clears any rotation
					// left from an earlier overscroll.
					v.setPivotY(height / 2.0f);
					v.setPivotX(width / 2.0f);
					v.setRotationY(rotationY);

				}

				v.setTranslationX(translationX);
				v.setScaleX(scale);
				v.setScaleY(scale);
				v.setAlpha(alpha);
				// If the view is almost transparent, we set it to be invisible so
				// as to prevent it from accepting touches
				if (alpha < 0.020833334f) {
					v.setVisibility(View.INVISIBLE);
				} else if (v.getVisibility() != View.VISIBLE) {
					v.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Finds the list position of the first widget whose type matches id and turns it into a page
	 * in the widget section. An id that is not found counts as position 0, the first widget page.
	 * Example with a 2×3 widget grid: position 7 gives numAppsPages + 7 / 6 = numAppsPages + 1.
	 */
	private int getPageByWidgetId(int id) {
		int widgetIndex = 0;
		ArrayList widgets = widgetItems;
		int n = widgets.size();
		for (int i = 0; i < n; i++) {
			WidgetInfo widget = (WidgetInfo) widgets.get(i);
			if (widget.type == id) {
				widgetIndex = i;
				break;
			}
		}

		int page = numAppsPages + widgetIndex / (widgetCountX * widgetCountY);
		Log.d("EditAppsListView", "getPageByWidgetId:widgetId=" + id
				+ ",mNumAppsPages=" + numAppsPages + ",widgetIndex=" + widgetIndex
				+ ",page=" + page);
		return page;
	}

	/**
	 * Sort mode 1 orders by app name, 2 and 3 by time in opposite directions, and any other value
	 * uses the data manager's default order.
	 */
	final Comparator getComparator(int sortMode) {
		switch (sortMode) {
		case 1:
			return AppsDataManager.getAppNameComparator(context.getApplicationContext().getPackageManager());
		case 2:
			return AppsDataManager.TIME_COMPARATOR;
		case 3:
			return AppsDataManager.REVERSE_TIME_COMPARATOR;
		default:
			return AppsDataManager.getDefaultComparator(context.getApplicationContext().getPackageManager());
		}
	}

	/**
	 * Data counts as ready once apps or shortcuts is non-empty; widgets and folders alone do not
	 * start layout.
	 */
	final boolean testDataReady() {
		return !apps.isEmpty() || !shortcuts.isEmpty();
	}

	/**
	 * Each section gets ceil(items / cells per page) pages, and at least one even when its list is
	 * empty. A section gets zero pages when its grid has a zero dimension. Example: 25 apps on a
	 * 4×5 grid give ceil(25 / 20) = 2 pages. Widgets use their own widgetCountX × widgetCountY
	 * grid, not the cell grid.
	 */
	final void updatePageCounts() {

		if (cellCountX != 0 && cellCountY != 0) {
			numShortcutPages = Math.max(
					(int) Math.ceil((float) shortcuts.size() / ((float) cellCountX * cellCountY)), 1);
		} else {
			numShortcutPages = 0;
		}
		if (widgetCountX != 0 && widgetCountY != 0) {
			numWidgetPages = Math.max((int) Math.ceil((float) widgetItems.size()
					/ ((float) widgetCountX * widgetCountY)), 1);
		} else {
			numWidgetPages = 0;
		}

		if (cellCountX != 0 && cellCountY != 0) {
			numAppsPages = Math.max(
					(int) Math.ceil((float) apps.size() / ((float) cellCountX * cellCountY)), 1);
		} else {
			numAppsPages = 0;
		}

		if (cellCountX != 0 && cellCountY != 0) {
			numFolderPages = Math.max(
					(int) Math.ceil((float) folders.size() / ((float) cellCountX * cellCountY)), 1);
		} else {
			numFolderPages = 0;
		}

	}

	/**
	 * The page change is posted, not made at once, so it runs after the current layout or load
	 * step has finished.
	 */
	final void scrollToExtraWidget() {

		if (extra != null && extra instanceof WidgetInfo) {
			int id = ((WidgetInfo) extra).type;
			int toPage = getPageByWidgetId(id);
			if (toPage != -1) {
				getHandler().post(new ScrollToPageRunnable(this, toPage));

			}
		}
	}

	/**
	 * Clamps the current page to the last page of the section named by pageType, or of the
	 * sections before it, so a reload that shortens the lists leaves a valid page. Example:
	 * pageType 0 with 3 app pages and current page 5 gives 2.
	 */
	final int getCurrentPageOfType() {
		int pageNo = 0;
		if (pageType == 0) {
			pageNo = Math.min(getCurrentPage(),
					Math.max(0, numAppsPages - 1));
		} else if (pageType == 1) {
			pageNo = Math.min(getCurrentPage(), Math.max(0, numAppsPages + numWidgetPages - 1));
		} else if (pageType == 2) {
			pageNo = Math.min(getCurrentPage(),
					Math.max(0, numAppsPages + numWidgetPages + numShortcutPages - 1));
		} else if (pageType == 3) {
			pageNo = Math.min(getCurrentPage(),
					Math.max(0, numAppsPages + numWidgetPages + numShortcutPages + numFolderPages - 1));
		}
		return pageNo;
	}

	/**
	 * The page is measured with its cells set to GONE, so only the grid, gaps and padding decide
	 * its size; the cells are shown again afterwards. The minimum width makes every page at least
	 * as wide as the measured content width.
	 */
	private void setupPage(PagedViewCellLayout layout) {
		layout.setCellCount(cellCountX, cellCountY);
		layout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
		layout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight,
				pageLayoutPaddingBottom);
		setVisibilityOnChildren(layout, View.GONE);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
				View.MeasureSpec.AT_MOST);
		layout.setMinimumWidth(getPageContentWidth());
		layout.measure(widthSpec, heightSpec);
		setVisibilityOnChildren(layout, View.VISIBLE);
	}

	/**
	 * Widget pages keep their own grid and gaps and only take the shared padding and minimum
	 * width.
	 */
	private void setupPage(WidgetPageLayout layout) {
		layout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight,
				pageLayoutPaddingBottom);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
				View.MeasureSpec.AT_MOST);
		layout.setMinimumWidth(getPageContentWidth());
		layout.measure(widthSpec, heightSpec);
	}

	/**
	 * An index outside apps maps to page 0; this is how savedItemIndex -1 opens the first page.
	 * Example: index 45 on a 4×5 grid gives page 2.
	 */
	int getPageForAppIndex(int index) {
		if (index < 0 || index >= apps.size()) {
			return 0;
		}
		return index / (cellCountX * cellCountY);
	}

	@Override
	protected void init() {
		super.init();
		centerPagesVertically = false;
		// The resource holds a percentage, so a value of 25 becomes a slope threshold of 0.25.
		float slope = getContext().getResources().getInteger(
				R.integer.config_appsCustomizeDragSlopeThreshold) / 100.0f;
		setDragSlopeThreshold(slope);
		itemMap = new HashMap();
		itemList = new ArrayList(1);

	}

	/**
	 * Runs once, from onMeasure, with the parent's spec sizes. A limit of -1 leaves the measuring
	 * layout free to fit as many cells as the size allows. Rows are then raised to at least 3.
	 * Page counts must be updated before invalidatePageData, which builds pages from them, and the
	 * measured content width must be stored before pages are set up, because setupPage uses it as
	 * the minimum width.
	 */
	protected void onDataReady(int parentWidthSize, int parentHeightSize) {
		int availableWidth = parentWidthSize;
		int availableHeight = parentHeightSize;
		int maxWidth = Integer.MAX_VALUE;
		int maxHeight = Integer.MAX_VALUE;
		if (maxCellCountX > -1) {
			maxWidth = Math.min(Integer.MAX_VALUE, maxCellCountX);
		}
		if (maxCellCountY > -1) {
			maxHeight = Math.min(Integer.MAX_VALUE, maxCellCountY);
		}

		measuringLayout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
		measuringLayout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight,
				pageLayoutPaddingBottom);
		measuringLayout.calculateCellCount(availableWidth, availableHeight, maxWidth, maxHeight);
		cellCountX = measuringLayout.getCellCountX();
		cellCountY = measuringLayout.getCellCountY();
		if (cellCountY < 3) {
			cellCountY = 3;
		}
		updatePageCounts();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(
				getMeasuredHeight(), View.MeasureSpec.AT_MOST);
		measuringLayout.measure(widthSpec, heightSpec);
		pageContentWidth = measuringLayout.getContentWidth();
		invalidatePageData(Math.max(0, getPageForAppIndex(savedItemIndex)), false);
		scrollToExtraWidget();

	}

	@Override
	protected void snapToPage(int whichScreen, int wantedX, int wantedY) {
		// The local copy only mirrors the field. The field, and the listener call, change only
		// when a listener is set and the target page is in another section than the current one.
		int pageType = 0;
		if (getPageTypeForPage(whichScreen) != getPageTypeForPage(currentPage)
				&& listener != null) {
			listener.onPageTypeChanged(getPageTypeForPage(whichScreen));
			pageType = getPageTypeForPage(whichScreen);
			this.pageType = pageType;

		}
		super.snapToPage(whichScreen, wantedX, wantedY);
	}

	/**
	 * Fills one app page with the slice [pageNo × cells, pageNo × cells + cells) of apps. The grid
	 * position comes from the list position, so an app with no icon is skipped and its cell stays
	 * empty. Example with 4 columns: the sixth item on a page (index 5) goes to x 1, y 1.
	 */
	public void syncAppsPageItems(int pageNo, boolean forceDraw) {
		int numCells = cellCountX * cellCountY;
		int startIndex = pageNo * numCells;
		int endIndex = Math.min(startIndex + numCells, apps.size());
		PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(pageNo);
		layout.removeAllViewsOnPage();
		ArrayList cellInfos = new ArrayList();
		for (int i = startIndex; i < endIndex; i++) {
			AppInfo2 info = (AppInfo2) apps.get(i);
			if (info.icon != null) {
				ActionTextView cell = (ActionTextView) inflater.inflate(
						getItemLyout(), layout, false);
				cell.actionEnabled = isActionEnabled();

				cell.setCompoundDrawablesWithIntrinsicBounds(null, new AlphaDrawable(
						info.icon), null, null);
				cell.setText(info.title);
				cell.setTag(info);

				cell.setOnClickListener(this);
				cell.setOnLongClickListener(this);

				// Index within the page; it decides both the column and row and the order value
				// passed to the layout params.
				int index = i - startIndex;
				int x = index % cellCountX;
				int y = index / cellCountX;

				layout.addViewToCellLayout(cell, -1, i,
						new PagedViewCellLayout.LayoutParams(x, y, 1, 1, index));
				cellInfos.add(info);
			}
		}
		layout.refreshLayout();
	}

	/**
	 * The reload runs asynchronously; the lists and pages change only when the task posts its
	 * result.
	 */
	public void loadPages(boolean forced) {
		new LoadPagesTask(this, forced).execute();
	}

	@Override
	public void addView(View child) {
		// Every page added gets an indicator dot, so setIndicator must be called before any page
		// is added.
		indicator.addDot();
		indicator.setCurrentScreen(currentPage);
		super.addView(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		indicator.addDot();
		indicator.setCurrentScreen(currentPage);
		super.addView(child, params);
	}

	@Override
	public View getPageAt(int index) {
		// Page 0 is the last child. This reversal is why syncPages adds the sections from folders
		// back to apps.
		return getChildAt(getChildCount() - index - 1);
	}

	/**
	 * Sends the page to the filler for its section and passes the index relative to that section.
	 * With 2 app pages and 1 widget page, page 2 becomes widget page 0 and page 3 becomes shortcut
	 * page 0.
	 */
	@Override
	public void loadPage(int currentPage, boolean forceDraw) {
		Log.d("EditAppsListView", "syncPageItems:page=" + currentPage);
		if (currentPage < numAppsPages) {
			syncAppsPageItems(currentPage, forceDraw);
		} else if (currentPage < numAppsPages + numWidgetPages) {
			syncWidgetPageItems(currentPage - numAppsPages, forceDraw);
		} else if (currentPage < numAppsPages + numWidgetPages + numShortcutPages) {
			syncShortcutPageItems(currentPage - numAppsPages - numWidgetPages, forceDraw);
		} else {
			syncFolderPageItems(currentPage - numAppsPages - numWidgetPages - numShortcutPages, forceDraw);
		}

	}

	/**
	 * Left empty, so a pull on an item never starts a drag here.
	 */
	@Override
	protected void onTouchMoved(MotionEvent event) {
	}

	/**
	 * Unless the view was opened for a widget, it returns to the first page and loads it at once,
	 * before the asynchronous reload; the widget case is left to scrollToExtraWidget.
	 */
	public void reloadPages(boolean forced) {
		if (extra == null || !(extra instanceof WidgetInfo)) {
			setCurrentPage(0);
			loadAssociatedPages(0, true);
		}
		loadPages(forced);

	}

	/**
	 * True on any page at or after the start of the folder section.
	 */
	public boolean isOnFolderPages() {
		return currentPage >= numAppsPages + numWidgetPages + numShortcutPages;
	}

	@Override
	protected boolean beginDragging(View view) {
		// With no listener, a long press is reported as handled.
		boolean handleLongClick = true;
		if (listener != null) {
			handleLongClick = listener.onItemLongClick(view, view.getTag());
		}
		return handleLongClick;
	}

	/**
	 * Same reversal as getPageAt, so a child index and a page index convert the same way in both
	 * directions.
	 */
	@Override
	public int indexToPage(int idx) {
		return getChildCount() - idx - 1;

	}

	/**
	 * Empties every page and marks it dirty. Only apps and folders are dropped; widgetItems and
	 * shortcuts are kept, and LoadPagesTask reads those two again only when they are empty or
	 * forced.
	 */
	public void clearPages() {

		dirtyPageContent.clear();
		final int pageCount = getChildCount();
		for (int i = 0; i < pageCount; i++) {

			PageItem cl = (PageItem) getPageAt(i);
			cl.removeAllViewsOnPage();
			dirtyPageContent.add(true);
		}
		itemMap.clear();
		itemList.clear();

		folders.clear();
		apps.clear();
	}

	// scroll effect
	@Override
	public void screenScrolled(int position) {
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			updateTransition(position);
		} else {
			// Before Ice Cream Sandwich, only overscroll has an effect. While the scroll is inside
			// 0..maxScrollX, the offset of the children at both ends is reset and nothing else
			// changes.
			if (overScrollX >= 0 && overScrollX <= maxScrollX) {
				PagedViewCellLayout cl0 = (PagedViewCellLayout) getChildAt(0);
				PagedViewCellLayout cl1 = (PagedViewCellLayout) getChildAt(getChildCount() - 1);
				if (cl0 != null) {
					cl0.overScrollOffset = 0;
				}
				if (cl1 != null) {
					cl1.overScrollOffset = 0;
				}
				return;
			}

			// Overscroll past the end moves the last page and overscroll before the start moves
			// page 0. Example: progress 0.5 on a 400-pixel page gives an offset of -0.5 × 400 ×
			// 0.38 = -76.
			final int page = overScrollX >= 0 ? getChildCount() - 1 : 0;
			PagedViewCellLayout cl = (PagedViewCellLayout) getPageAt(page);
			if (cl != null) {
				float scrollProgress = getScrollProgress(position, cl, page);
				cl.overScrollOffset = (int) (-scrollProgress * cl.getWidth() * overscrollTranslationFactor);
			}

		}

	}

	/**
	 * Copied onto each app and shortcut cell; always false here, but subclasses can override it.
	 */
	boolean isActionEnabled() {
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (getChildCount() > 0) {
			getVisiblePages(tempVisiblePagesRange);
			int leftScreen = tempVisiblePagesRange[0];
			int rightScreen = tempVisiblePagesRange[1];
			// Pages are drawn again, but only when the visible range is known.
			if (leftScreen != -1 && rightScreen != -1) {
				final long drawingTime = getDrawingTime();
				if (LauncherApplication.isIceCreamSandwichOrLater()) {
					// Clip to the bounds
					canvas.save();
					canvas.clipRect(getScrollX(), getScrollY(), getScrollX()
							+ (getRight() - getLeft()), getScrollY()
							+ (getBottom() - getTop()));

					// Draw the visible pages from right to left
					for (int i = rightScreen; i >= leftScreen; i--) {
						View v = getPageAt(i);

						drawChild(canvas, v, drawingTime);

					}
					canvas.restore();
				} else {

					for (int i = leftScreen; i <= rightScreen; i++) {
						View v = getPageAt(i);
						// Old platforms apply the overscroll offset here as a canvas shift while
						// the page is drawn.
						float cellBgXTranslate = 0;
						if (v instanceof PagedViewCellLayout) {
							PagedViewCellLayout cl = (PagedViewCellLayout) v;
							cellBgXTranslate = cl.overScrollOffset;
						}
						canvas.save();
						canvas.translate(cellBgXTranslate, 0);
						drawChild(canvas, v, drawingTime);
						canvas.restore();
					}
				}

			}
		}
	}

	@Override
	public void syncPages() {
		// Rebuilds every page from the current page counts. The indicator is cleared first,
		// because addView adds one dot per page again. Sections are added folders, shortcuts,
		// widgets, then apps, so that after getPageAt's reversal the apps come first.
		itemMap.clear();
		itemList.clear();

		// Update all the pages

		removeAllViews();
		indicator.removeAllViewsInLayout();
		final Context context = getContext();
		int i;
		for (i = 0; i < numFolderPages; i++) {
			PagedViewCellLayout layout = new PagedViewCellLayout(context);
			setupPage(layout);
			addView(layout);
		}
		for (i = 0; i < numShortcutPages; i++) {
			PagedViewCellLayout layout = new PagedViewCellLayout(context);
			setupPage(layout);
			addView(layout);
		}

		for (i = 0; i < numWidgetPages; i++) {
			WidgetPageLayout layout = new WidgetPageLayout(context, widgetCountX, widgetCountY);
			setupPage(layout);
			addView(layout, new WidgetPageLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		for (i = 0; i < numAppsPages; i++) {
			PagedViewCellLayout layout = new PagedViewCellLayout(context);
			setupPage(layout);
			addView(layout);
		}

	}

	/**
	 * Same slicing as the app pages, offset past the app and widget sections. Label and icon are
	 * loaded from the PackageManager each time the page is filled.
	 */
	public void syncShortcutPageItems(int pageNo, boolean forceDraw) {
		int numCells = cellCountX * cellCountY;
		int startIndex = pageNo * numCells;
		int endIndex = Math.min(startIndex + numCells, shortcuts.size());
		PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(numAppsPages + pageNo + numWidgetPages);
		layout.removeAllViewsOnPage();

		PackageManager packageManager = context.getPackageManager();

		for (int i = startIndex; i < endIndex; i++) {
			ResolveInfo info = (ResolveInfo) shortcuts.get(i);
			ActionTextView cell = (ActionTextView) inflater.inflate(getItemLyout(),
					layout, false);
			cell.actionEnabled = isActionEnabled();
			Bitmap icon = BitmapLoader
					.createIconBitmap(info.loadIcon(packageManager), context.getApplicationContext());
			cell.setCompoundDrawablesWithIntrinsicBounds(null, new AlphaDrawable(
					icon), null, null);
			cell.setText(info.loadLabel(packageManager));
			cell.setTag(info);

			cell.setOnClickListener(this);
			cell.setOnLongClickListener(this);

			int index = i - startIndex;
			int x = index % cellCountX;
			int y = index / cellCountX;

			layout.addViewToCellLayout(cell, -1, i,
					new PagedViewCellLayout.LayoutParams(x, y, 1, 1));
		}
		layout.refreshLayout();

	}

	/**
	 * Folder page indexes follow every other section. Only the first item of the whole list, the
	 * blank FolderInfo added by LoadPagesTask, gets the add overlay on top of its icon.
	 */
	public void syncFolderPageItems(int pageNo, boolean forceDraw) {

		int numCells = cellCountX * cellCountY;
		int startIndex = pageNo * numCells;
		int endIndex = Math.min(startIndex + numCells, folders.size());
		PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(
				numAppsPages + pageNo + numWidgetPages + numShortcutPages);
		layout.removeAllViewsOnPage();

		for (int i = startIndex; i < endIndex; i++) {
			FolderInfo info = (FolderInfo) folders.get(i);
			FolderIcon cell = (FolderIcon) inflater.inflate(
					R.layout.folder_icon, layout, false);

			// i is the position in the whole list, so only folder page 0 can show the overlay.
			if (i == 0) {
				Drawable[] drawables = new Drawable[2];
				drawables[0] = BitmapLoader.loadIcon(context, info, false);
				drawables[1] = context.getResources().getDrawable(
						R.drawable.icon_add_folder);
				LayerDrawable toAdd = new LayerDrawable(drawables);
				cell.setCompoundDrawablesWithIntrinsicBounds(null, toAdd, null,
						null);
			} else {
				cell.setCompoundDrawablesWithIntrinsicBounds(
						null,
						BitmapLoader.loadIcon(context, info, false), null, null);
			}
			cell.setText(info.getDisplayName(context));
			cell.setTag(info);
			cell.actionEnabled = false;
			cell.setOnClickListener(this);
			cell.setOnLongClickListener(this);

			int index = i - startIndex;
			int x = index % cellCountX;
			int y = index / cellCountX;

			layout.addViewToCellLayout(cell, -1, i,
					new PagedViewCellLayout.LayoutParams(x, y, 1, 1));

		}
		layout.refreshLayout();

	}

	/**
	 * Lays out one page of widgets on a GridLayout with fixed cell sizes. Example: content width
	 * 720, paddings of 20 each side, 2 columns and a 16-pixel gap give (720 - 40 - 16) / 2 = 332
	 * pixels per cell. Heights are worked out the same way from the view's measured height.
	 */
	public void syncWidgetPageItems(int pageNo, boolean forceDraw) {
		int widgetCountXInPage = widgetCountX;
		int widgetCountYInPage = widgetCountY;
		int numWidgetsPerPage = widgetCountXInPage * widgetCountYInPage;
		int startIndex = pageNo * numWidgetsPerPage;

		ArrayList widgets = new ArrayList();

		int cellWidth = (measuringLayout.getContentWidth() - pageLayoutPaddingLeft - pageLayoutPaddingRight
				- (widgetCountXInPage - 1) * widgetWidthGap)
				/ (widgetCountXInPage);

		int cellHeight = (getMeasuredHeight() - pageLayoutPaddingTop - pageLayoutPaddingBottom
				- (widgetCountYInPage - 1) * widgetHeightGap)
				/ (widgetCountYInPage);

		for (int i = startIndex; i < Math.min(startIndex + numWidgetsPerPage,
				widgetItems.size()); i++) {
			WidgetInfo info = (WidgetInfo) widgetItems.get(i);
			widgets.add(info);
		}
		WidgetPageLayout widgetLayout = (WidgetPageLayout) getPageAt(numAppsPages + pageNo);

		widgetLayout.setColumnCount(widgetLayout.getCellCountX());

		for (int i = 0; i < widgets.size(); i++) {
			final WidgetInfo info = (WidgetInfo) widgets.get(i);
			PagedViewWidget widget = (PagedViewWidget) inflater.inflate(
					R.layout.edit_widget_view, widgetLayout, false);
			widget.bind(info, -1, new int[] { info.spanX,
					info.spanY });
			widget.setTag(info);
			widget.setOnClickListener(this);
			widget.setOnLongClickListener(this);
			widget.applyPreview();
			int y = i / widgetCountXInPage;
			int x = i % widgetCountXInPage;

			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
					GridLayout.spec(y, GridLayout.TOP),
					GridLayout.spec(x, GridLayout.LEFT));
			lp.width = cellWidth;
			lp.height = cellHeight;
			lp.setGravity(Gravity.LEFT | Gravity.TOP);
			// Gaps go only before the second and later columns and rows, so the outer edges keep
			// just the padding.
			if (x > 0) {
				lp.leftMargin = widgetWidthGap;
			}
			if (y > 0) {
				lp.topMargin = widgetHeightGap;
			}
			widgetLayout.addView(widget, lp);
			widgetLayout.refreshWidgets();
		}

	}

	public int getAppCountOneLine() {
		return cellCountX;
	}

	public int getDragItemIndex() {
		return dragItemIndex;
	}

	public ArrayList getFolders() {
		return folders;
	}

	/**
	 * The layout used for each item in this content.
	 *
	 * @return The layout resource used for each item in this content.
	 */
	protected int getItemLyout() {
		return R.layout.application_boxed;
	}

	public int getPageContentWidth() {
		return pageContentWidth;
	}

	public int getPageType() {
		return pageType;
	}

	@Override
	public void onPageBeginMoving() {

		super.onPageBeginMoving();
	}

	/**
	 * Jumps straight to the first page of the given section. A running scroll is stopped first so
	 * its animation cannot move the pager off the new page afterwards. When forced on Ice Cream
	 * Sandwich or later, the view fades in from alpha 0 over 500 ms on a hardware layer, and
	 * AnimationEndListener removes that layer.
	 */
	public void switchToPageType(int type, boolean forced) {
		pageType = type;
		int targetIndex = 0;
		switch (type) {
		case 1:
			targetIndex = numAppsPages;
			break;
		case 2:
			targetIndex = numAppsPages + numWidgetPages;
			break;
		case 3:
			targetIndex = numAppsPages + numWidgetPages + numShortcutPages;
			break;
		default:
			break;
		}
		if (!scroller.isFinished()) {
			nextPage = INVALID_PAGE;
			scroller.abortAnimation();
			finishScroll();
		}

		setCurrentPage(targetIndex);

		notifyPageChanged(currentPage);
		if (forced && LauncherApplication.isIceCreamSandwichOrLater()) {
			// add animation
			if (isHardwareAccelerated()) {
				setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}

			prepareFadeIn();
			fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f);
			fadeInAnimator.setDuration(500);

			fadeInAnimator.addListener(new AnimationEndListener(this));
			fadeInAnimator.start();
		}

	}

	@Override
	public void onPageEndMoving() {
		super.onPageEndMoving();
		// Once the user has moved between pages, the saved app position no longer decides the
		// page.
		savedItemIndex = -1;

		indicator.setCurrentScreen(currentPage);
	}

	/**
	 * A running fade is cancelled before the alpha drops to 0, so an old animator cannot finish
	 * over the new fade.
	 */
	public void prepareFadeIn() {
		if (fadeInAnimator != null) {
			fadeInAnimator.cancel();
		}
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			setAlpha(0.0f);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onItemClick(v, v.getTag());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return super.onLongClick(v);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// On the first measure that finds data, the dimension is set before onDataReady, because
		// onDataReady and the page setup read getMeasuredWidth and getMeasuredHeight.
		if (!isDataReady() && testDataReady()) {
			setDataIsReady();
			setMeasuredDimension(widthSpecSize, heightSpecSize);
			onDataReady(widthSpecSize, heightSpecSize);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setCurrentPage(int currentPage) {
		int oldCurrentPage = this.currentPage;
		super.setCurrentPage(currentPage);
		// The listener and indicator are updated only when the page actually changes; the listener
		// is told only when the section changes too.
		if (oldCurrentPage != this.currentPage) {
			if (getPageTypeForPage(oldCurrentPage) != getPageTypeForPage(this.currentPage)
					&& listener != null) {
				listener.onPageTypeChanged(getPageTypeForPage(this.currentPage));
				pageType = getPageTypeForPage(this.currentPage);

			}
			indicator.setCurrentScreen(this.currentPage);
		}
	}

	public void setDragItemIndex(int index) {
		dragItemIndex = index;

	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public void setIndicator(Indicator indicator) {
		this.indicator = indicator;
	}

	public void setListener(EditActionListener listener) {
		this.listener = listener;
	}

	/** Eases the shrinking of pages that move off: quick at first, then slower. */
	static class CurveInterpolator implements TimeInterpolator {
		private final float focalLength;

		CurveInterpolator(float focalLength) {
			this.focalLength = focalLength;
		}

		@Override
		public float getInterpolation(float input) {
			// Normalized so that 0 maps to 0 and 1 maps to 1. With focal length 0.5, an input of
			// 0.5 gives (1 - 0.5 / 1) / (1 - 0.5 / 1.5) = 0.75, so the curve rises fast at first.
			return (1.0f - focalLength / (focalLength + input))
					/ (1.0f - focalLength / (focalLength + 1.0f));
		}
	}

	/** Shows a page, e.g. the one of the widget the edit view was opened for. */
	static class ScrollToPageRunnable implements Runnable {
		private final EditAppsListView view;
		private final int page;

		ScrollToPageRunnable(EditAppsListView view, int page) {
			this.view = view;
			this.page = page;
		}

		@Override
		public void run() {
			view.setCurrentPage(page);
			view.notifyPageChanged(page);
		}
	}

	/** The fade-in is over: the list leaves its hardware layer. */
	static class AnimationEndListener extends AnimatorListenerAdapter {
		private final EditAppsListView view;

		AnimationEndListener(EditAppsListView view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			view.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	/**
	 * Loads the list's items off the main thread: the visible apps by label, the launcher's own
	 * widgets after the entry of the system widgets (type -1), the activities that create
	 * shortcuts, and the folders after a new empty one. Widgets and shortcut activities are read
	 * once unless forced. The pages are then built again (or on the next measure, the first time).
	 */
	static class LoadPagesTask extends AsyncTask<Void, Void, ArrayList[]> {
		private final EditAppsListView view;
		private final boolean forced;

		LoadPagesTask(EditAppsListView view, boolean forced) {
			this.view = view;
			this.forced = forced;
		}

		@Override
		protected ArrayList[] doInBackground(Void... params) {
			Context context = view.getContext();
			AppsDataManager data = AppsDataManager.getInstance(context);
			ArrayList apps = data.getVisibleApps();
			// Apps are always sorted by name here, whatever sort mode the other code uses.
			Collections.sort(apps, view.getComparator(1));
			ArrayList widgets = null;
			ArrayList shortcuts = null;
			// A null entry in the result means the list was not reloaded, and onPostExecute keeps
			// the current one.
			if (forced || view.widgetItems.isEmpty()) {
				widgets = new ArrayList();
				WidgetInfo system = new WidgetInfo();
				system.type = -1;
				widgets.add(system);
				widgets.addAll(data.getCachedItems());
			}
			if (forced || view.shortcuts.isEmpty()) {
				PackageManager pm = context.getPackageManager();
				shortcuts = new ArrayList(pm.queryIntentActivities(
						new Intent(Intent.ACTION_CREATE_SHORTCUT), 0));
				Collections.sort(shortcuts, new ResolveInfo.DisplayNameComparator(pm));
			}
			ArrayList folders = new ArrayList();
			folders.add(new FolderInfo());
			folders.addAll(data.getVisibleFolders());
			return new ArrayList[] { apps, widgets, shortcuts, folders };
		}

		@Override
		protected void onPostExecute(ArrayList[] lists) {
			// Runs on the main thread, so the lists are replaced there, not in the background. If
			// the layout already has its grid, the counts are recomputed and pages rebuilt around
			// the current page, clamped to its section. Otherwise requestLayout lets onMeasure
			// start onDataReady.
			view.apps = lists[0];
			if (lists[1] != null) {
				view.widgetItems = lists[1];
			}
			if (lists[2] != null) {
				view.shortcuts = lists[2];
			}
			view.folders = lists[3];
			if (view.isDataReady()) {
				view.updatePageCounts();
				view.invalidatePageData(view.getCurrentPageOfType(), false);
				view.scrollToExtraWidget();
			} else {
				view.requestLayout();
			}
		}
	}
}
