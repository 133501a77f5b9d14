/*
 * Shows the app list as horizontally paged grids of app and folder icons, and lets the user
 * reorder them, hide them, group them into folders and drag apps out of folders. The ordered items
 * list is the model: an item's index there is its absolute cell, which is its page times
 * cellCountX*cellCountY plus its cell, and populatePage fills each page from that list. Page views
 * are kept in reverse child order (getPageAt). A drag runs from onDragOver through shiftViews,
 * which marks the views that must move, to startReorderAnimation, whose update listener slides
 * them and whose end listener calls commitDrag to write the new order into items and the page's
 * children. cellPositions, insertIndex, shiftingViews and dragMode carry a drag between these
 * calls, while the static canSaveData marks an order waiting for commitSaveData and visibilityMap
 * keeps visibility edits until commitVisibility saves or undoes them.
 */
package com.baidu.launcher.ui.applistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.config.ContentChangeObserver;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AppComparator;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.ItemInfo;
import com.baidu.launcher.ui.anim.DelayedTimer;
import com.baidu.launcher.ui.anim.OvalAnimator;
import com.baidu.launcher.ui.common.AlertDialogBuilder;
import com.baidu.launcher.ui.common.AlphaDrawable;
import com.baidu.launcher.ui.common.BubbleTextView;
import com.baidu.launcher.ui.common.ChildrenLayout;
import com.baidu.launcher.ui.common.DraggableViewPagger;
import com.baidu.launcher.ui.common.PageItem;
import com.baidu.launcher.ui.common.PagedViewCellLayout;
import com.baidu.launcher.ui.common.SortDialog;
import com.baidu.launcher.ui.dragdrop.DragController;
import com.baidu.launcher.ui.dragdrop.DragScrollListener;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.dragdrop.DragView;
import com.baidu.launcher.ui.dragdrop.DropTarget;
import com.baidu.launcher.ui.folder.FolderIcon;
import com.baidu.launcher.ui.folder.UserFolder;
import com.baidu.launcher.ui.manager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as the drag source for its own icons and as the drop target both for them and for apps
 * dragged out of a UserFolder (see acceptDrop); clicks either toggle hiding (display mode 1) or
 * are forwarded to the callbacks.
 */
public class AppsCustomizePagedView extends DraggableViewPagger implements
		View.OnClickListener, DragScrollListener, DragSource, DropTarget {

	/**
	 * Static, so setItemsList builds the item list under one lock shared by every instance of this
	 * view.
	 */
	private static final Object syncLock = new Object();
	private AppListCallbacks callbacks;
	/**
	 * Every app known to the view, whatever its container; items holds only what the grid shows.
	 */
	private ArrayList<AppInfo2> apps;
	private ArrayList<FolderInfo> folders;
	/**
	 * The grid model: index i is absolute cell i, so page p holds indexes p*cellsPerPage up to,
	 * but not including, (p+1)*cellsPerPage.
	 */
	private ArrayList<ItemInfo> items;
	/**
	 * Placeholder apps from the container -1000 that rebuildItems takes out of items;
	 * commitVisibility puts them back at their stored positions and empties this list.
	 */
	private ArrayList hiddenItems;
	private final LayoutInflater inflater;
	Context context;
	private AllAppsIndicator scrollIndicator;
	private ArrayList tempList;
	private ViewManager viewManager;
	/**
	 * Content width measured by measureLayout in measureCells; setupPage uses it as each page's
	 * minimum width.
	 */
	private int contentWidth;
	/**
	 * ceil(items / cellsPerPage), or 0 while the cell counts are still 0; syncPages creates this
	 * many page views.
	 */
	private int pageCount;
	/**
	 * Read from styled attributes 0 and 1; -1 when an attribute is absent, which measureCells
	 * turns into no limit.
	 */
	private int maxCellsX;
	private int maxCellsY;
	/**
	 * A layout that is never added to the view tree; measureCells uses it only to work out the
	 * cell counts and the content width.
	 */
	private PagedViewCellLayout measureLayout;
	/**
	 * -1 means none; pageForIndex maps -1 to page 0, so measureCells then opens page 0.
	 */
	private int pendingPage = -1;
	PageInterpolator pageInterpolator = new PageInterpolator(this, 0.5f);
	private AccelerateInterpolator accelerateInterp = new AccelerateInterpolator(
			0.9f);
	private DecelerateInterpolator decelerateInterp = new DecelerateInterpolator(
			4.0f);
	/**
	 * Shared by the page transform in applyPageTransforms: the camera distance is multiplied by
	 * screen density, a page shrinks toward sideScale as it slides away, edge pages rotate up to
	 * maxRotation degrees about a pivot at pivotFactor of their width, and overscrollFactor scales
	 * the overscroll offset on older platforms.
	 */
	private static float cameraDistance = 6500.0f;
	private static float sideScale = 0.48f;
	private static float pivotFactor = 0.65f;
	private static float maxRotation = 22.0f;
	private static float overscrollFactor = 0.38f;
	/**
	 * Set by scrollLeft and scrollRight when a page change is under way, and cleared by
	 * onPageSettle, shiftPage and onReset; onDragOver ignores moves while it is set.
	 */
	private int snapDirection = SNAP_NONE;
	static final int SNAP_NONE = 0;
	static final int SNAP_PREV = 1;
	static final int SNAP_NEXT = 2;
	/**
	 * Modes of a drag: reordering within the grid, an item leaving the grid into a folder, and an
	 * app coming in from an open folder.
	 */
	static final int DRAG_REORDER = 0;
	static final int DRAG_DELETE_DROP = 1;
	static final int DRAG_MOVE_FOLDER = 2;
	/**
	 * The view of the dragged item: the hidden cell during a reorder, or the floating DragView
	 * when an app enters from a folder (onDragEnter).
	 */
	private View dragView;
	/**
	 * The page the drag was last seen on; when onDragOver finds a different current page it moves
	 * the dragged item across with shiftPage.
	 */
	private int lastPage = 0;
	/**
	 * Views taking part in the running reorder animation; shiftViews fills it,
	 * ReorderUpdateListener moves them each frame and commitDrag applies and then empties it.
	 */
	ArrayList shiftingViews = new ArrayList();
	/**
	 * The cell on the current page that the dragged item occupies; -1 before a drag has set it.
	 */
	int insertIndex = -1;
	/**
	 * One left/top pair per cell of the current page, plus one; measureCells makes it larger for
	 * grids of more than 24 cells.
	 */
	private int[][] cellPositions = new int[25][2];
	/**
	 * -1 when the marked views each move one cell back (drag toward a later cell), +1 when they
	 * move one cell forward; commitDrag picks its loop order from it.
	 */
	private int shiftDirection = 0;
	/**
	 * One of DRAG_REORDER, DRAG_DELETE_DROP or DRAG_MOVE_FOLDER; commitDrag returns it to
	 * DRAG_REORDER.
	 */
	private int dragMode = 0;
	private DragController dragController;
	private final DelayedTimer delayedTimer = new DelayedTimer();
	private boolean dragging = false;
	/**
	 * Delayed insert posted by onDragOver; cancelPendingInsert removes it when the pointer moves
	 * on.
	 */
	private InsertRunnable pendingInsertTask;
	private Handler handler = new Handler();
	private OvalAnimator reorderAnimator;
	/**
	 * Each item's visible flag as it was before the current edits, recorded once per item;
	 * commitVisibility either saves the items whose flag changed or restores these values.
	 */
	private HashMap<ItemInfo, Boolean> visibilityMap;
	/**
	 * The icon the pointer rests on, set by updateHoverTarget; FolderDropRunnable merges the
	 * dragged app into it.
	 */
	View hoverView;
	/**
	 * lastHover is the icon whose bubble is shown, so the bubble can be hidden when the hover
	 * moves or ends.
	 */
	private View currentHover;
	private View lastHover;
	/**
	 * Index of the cell picked as a folder target by HoverPageRunnable, or -1; while set, isBusy
	 * is true and onDragOver ignores further moves over that same cell.
	 */
	int pendingFolderPos = -1;
	/**
	 * Becomes true once a full page of cell coordinates has been stored, after which the caching
	 * methods stop overwriting cellPositions.
	 */
	private boolean positionsCached = false;

	/**
	 * Static flag shared by all instances: set when the order has changed, and cleared by
	 * commitSaveData after it writes the order once.
	 */
	public static boolean canSaveData = false;
	/**
	 * Set by requestRelayout; the next reorder commit then removes the dragged folder (see
	 * commitDrag).
	 */
	private boolean needsRelayout = false;

	public AppsCustomizePagedView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.apps = new ArrayList<AppInfo2>();
		this.folders = new ArrayList<FolderInfo>();
		this.items = new ArrayList<ItemInfo>();
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.AppsCustomizePagedView, 0, 0);
		this.maxCellsX = array.getInt(0, -1);
		this.maxCellsY = array.getInt(1, -1);
		array.recycle();
		this.measureLayout = new PagedViewCellLayout(getContext());
		// Neighbouring pages are not faded in; applyPageTransforms sets the alpha of each page
		// itself.
		this.fadeInAdjacentScreens = false;
	}

	private boolean hasItems() {
		return !items.isEmpty();
	}

	/**
	 * For example 30 items on a 4 by 5 grid give ceil(30 / 20.0) = 2 pages; the float division is
	 * what makes the count round up.
	 */
	private void updatePageCount() {
		if (cellCountX == 0 || cellCountY == 0) {
			pageCount = 0;
		} else {
			pageCount = (int) Math.ceil(items.size() / (float) (cellCountX * cellCountY));
		}
	}

	/**
	 * Appends to items as it stands, with no clearing here; apps in container -1000 and folders
	 * whose visible flag is false are taken, and their current flag is recorded in visibilityMap.
	 */
	private void rebuildItems() {
		ArrayList<ItemInfo> pos = new ArrayList<>();

		// Sort type 4 keeps a stored order: the chosen items are sorted with AppComparator, then
		// each is inserted at its own position, or appended when that position is at or past the
		// end, so an item at position 7 in a list of 3 goes to index 3.
		if (LauncherConfig.listSortType == 4) {
			int count = apps.size();
			for (int i = 0; i < count; i++) {
				AppInfo2 app = apps.get(i);
				if (!app.visible && app.container == -1000L) {
					pos.add(app);
					visibilityMap.put(app, app.visible);
				}
				// Placeholder apps in the container -1000 are collected whatever their visible
				// flag; the loop at the end takes them out of items again.
				if (app.placeholder && app.container == -1000L) {
					this.hiddenItems.add(app);
				}
			}
			count = folders.size();
			for (int i = 0; i < count; i++) {
				FolderInfo folder = folders.get(i);
				if (!folder.visible) {
					pos.add(folder);
					visibilityMap.put(folder, folder.visible);
				}
			}
			int size = pos.size();
			Collections.sort(pos, new AppComparator());
			for (int i = 0; i < size; i++) {
				ItemInfo info = pos.get(i);
				if (info.position >= items.size()) {
					items.add(info);
				} else {
					items.add(info.position, info);
				}
			}
		} else {
			int count = apps.size();
			for (int i = 0; i < count; i++) {
				AppInfo2 app = apps.get(i);
				if (!app.visible && app.container == -1000L) {
					items.add(app);
					visibilityMap.put(app, app.visible);
				}
				if (app.placeholder && app.container == -1000L) {
					this.hiddenItems.add(app);
				}
			}

			count = folders.size();
			for (int i = 0; i < count; i++) {
				FolderInfo folder = folders.get(i);
				if (!folder.visible) {
					items.add(folder);
					visibilityMap.put(folder, folder.visible);
				}
			}

			// Types 0 to 3 pick a comparator from AppsDataManager (by name using the package
			// manager, by time, by usage, preset order); any other type falls back to
			// AppComparator.
			if (LauncherConfig.listSortType == 0) {
				Collections.sort(items, AppsDataManager
						.getAppNameComparator(context.getApplicationContext()
								.getPackageManager()));
			} else if (LauncherConfig.listSortType == 1) {
				Collections.sort(items, AppsDataManager.TIME_COMPARATOR);
			} else if (LauncherConfig.listSortType == 2) {
				Collections.sort(items, AppsDataManager.USAGE_COMPARATOR);
			} else if (LauncherConfig.listSortType == 3) {
				Collections.sort(items, AppsDataManager.presetComparator);
			} else {
				Collections.sort(items, new AppComparator());
			}
		}

		// Removal is by equality, so a placeholder that was not added to items is simply not
		// found.
		int len = hiddenItems.size();
		for (int i = 0; i < len; i++) {
			items.remove(hiddenItems.get(i));
		}
	}

	/**
	 * Also clears pendingFolderPos, so isBusy can report idle again and onDragOver stops treating
	 * a cell as a folder target.
	 */
	private void cancelPendingInsert() {
		handler.removeCallbacks(pendingInsertTask);
		pendingFolderPos = -1;
	}

	/**
	 * A 200 ms run from 0 to 1: ReorderUpdateListener slides each shifting view toward its target
	 * cell, and at the end ReorderEndListener calls commitDrag; a run still in progress is
	 * cancelled before the new one starts.
	 */
	final void startReorderAnimation() {
		if (reorderAnimator != null) {
			reorderAnimator.cancel();
		}
		reorderAnimator = new OvalAnimator();
		reorderAnimator.setFloatValues(0f, 1f);
		reorderAnimator.setDuration(200L);
		reorderAnimator.addUpdateListener(new ReorderUpdateListener(this));
		reorderAnimator.addListener(new ReorderEndListener(this));
		reorderAnimator.start();
		// save data
		this.setCanSaveData(true);
	}

	/**
	 * Stores each current child's left and top under its layout index (a missing index, -1,
	 * becomes its child position); once the page is full the cache is frozen, otherwise the free
	 * cell just after the last item also gets its position from the layout.
	 */
	private void cacheCellPositions() {
		int cnt = getCurrentPageAppCount();
		if (!positionsCached) {
			for (int i = 0; i < cnt; i++) {
				View view = getPageItemAt(i);
				PagedViewCellLayout.LayoutParams flp =
						(PagedViewCellLayout.LayoutParams) view.getLayoutParams();
				if (flp.index == -1) {
					flp.index = i;
				}
				cellPositions[flp.index][0] = view.getLeft();
				cellPositions[flp.index][1] = view.getTop();
			}
		}
		// A page that is not full is not marked as cached, so a later call can still record cells
		// that fill up.
		if (cnt >= getCellsPerPage()) {
			positionsCached = true;
		} else {
			PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(getCurrentPage());
			// Makes cellPositions[cnt] the free cell after the last item, which is where an item
			// dragged past the end lands.
			cellPositions[cnt] = layout.getCellPosition(cnt);
		}
	}

	/**
	 * Applies a finished reorder animation to the model: views take their target coordinates and
	 * new index, items entries move to the matching absolute slot, and the children are re-added
	 * in the new order. cpp here is the first absolute index on the current page, for example 40
	 * on page 2 of a 4 by 5 grid.
	 */
	final void commitDrag() {
		int currentPage = getCurrentPage();
		int cpp = getCellsPerPage() * currentPage;
		int cnt = this.getAppCountOneLine();
		ChildrenLayout cld = this.getCurrentPageChildLayout();
		ArrayList<ItemInfo> apps = getItems();
		int oldIndex = 0;
		ItemInfo insertInfoElement = null;
		View insertView = null;
		PagedViewCellLayout.LayoutParams flp = null;
		if (dragMode == DRAG_REORDER) {
			flp = (PagedViewCellLayout.LayoutParams) dragView.getLayoutParams();
			// The dragged item's entry is read at its old absolute index before the shift loop
			// overwrites that slot.
			insertInfoElement = apps.get(flp.index + cpp);
			insertView = cld.getChildAt(flp.index);
			// The dragged cell takes insertIndex, the cell it was dropped on, and its column and
			// row follow from the column count: index 7 with 4 columns gives cell (3, 1).
			flp.index = insertIndex;
			flp.cellX = flp.index % cnt;
			flp.cellY = flp.index / cnt;
		} else if (dragMode == DRAG_MOVE_FOLDER) {
			// An app arriving from a folder gets a new cell at the slot of the first shifting
			// view, filled with the drag controller's info by placeItemAt.
			flp = new PagedViewCellLayout.LayoutParams();
			PagedViewCellLayout.LayoutParams lp =
					(PagedViewCellLayout.LayoutParams) ((View) shiftingViews.get(0)).getLayoutParams();
			flp.index = lp.index;
			flp.cellX = lp.cellX;
			flp.cellY = lp.cellY;
			flp.x = lp.x;
			flp.y = lp.y;
			this.placeItemAt(null, flp.index, flp, (ItemInfo) viewManager.getDragController().getDragInfo());
		}
		int len;
		// Views moving to higher indexes are handled from last to first, so each write to items
		// lands in a slot whose own item has already been moved.
		if (shiftDirection > 0) {
			len = shiftingViews.size() - 1;
			for (int i = len; i >= 0; i--) {
				View v = (View) shiftingViews.get(i);
				PagedViewCellLayout.LayoutParams llp =
						(PagedViewCellLayout.LayoutParams) v.getLayoutParams();
				llp.x = llp.oldX = llp.targetX;
				llp.y = llp.oldY = llp.targetY;
				oldIndex = llp.index;
				llp.index += llp.shift;
				if (dragMode != DRAG_DELETE_DROP && dragMode != DRAG_MOVE_FOLDER) {
					ItemInfo vitem = apps.get(oldIndex + cpp);
					vitem.position = llp.index + cpp;
					apps.set(llp.index + cpp, vitem);
				} else {
					ItemInfo vitem = apps.get(llp.index + cpp);
					vitem.position = llp.index + cpp;
				}
				// The child is looked up by its old index because the layout's children have not
				// been reordered yet.
				View vis = cld.getChildAt(oldIndex);
				cld.removeView(vis);
				// An index at or past the child count is clamped and the view is appended at the
				// end.
				if (llp.index >= cld.getChildCount()) {
					llp.index = cld.getChildCount();
					cld.addView(vis, llp);
				} else {
					cld.addView(vis, llp.index, llp);
				}
				llp.cellX = llp.index % cnt;
				llp.cellY = llp.index / cnt;
				llp.animating = false;
			}

		} else if (shiftDirection < 0) {
			for (int i = 0, count = shiftingViews.size(); i < count; i++) {
				View v = (View) shiftingViews.get(i);
				PagedViewCellLayout.LayoutParams llp =
						(PagedViewCellLayout.LayoutParams) v.getLayoutParams();
				llp.x = llp.oldX = llp.targetX;
				llp.y = llp.oldY = llp.targetY;
				oldIndex = llp.index;
				llp.index += llp.shift;
				if (dragMode != DRAG_DELETE_DROP && dragMode != DRAG_MOVE_FOLDER) {
					ItemInfo vitem = apps.get(oldIndex + cpp);
					vitem.position = llp.index + cpp;
					apps.set(llp.index + cpp, vitem);
				} else {
					// When an item was removed from items (delete-drop) or inserted into it
					// (move-folder), the list is already shifted, so only the position field is
					// written.
					ItemInfo vitem = apps.get(llp.index + cpp);
					vitem.position = llp.index + cpp;
				}
				// In delete-drop mode the children are left in place; the reload posted below
				// refills the page.
				if (dragMode != DRAG_DELETE_DROP) {
					View vis = cld.getChildAt(oldIndex);
					cld.removeView(vis);
					cld.addView(vis, llp.index);
				}
				llp.cellX = llp.index % cnt;
				llp.cellY = llp.index / cnt;
				llp.animating = false;
			}
		}

		// After the shift loop, oldIndex holds the old index of the last view moved.
		// That is the slot the shift left free, and the dragged item is written there in both the
		// list and the layout.
		if (dragMode == DRAG_REORDER) {
			insertInfoElement.position = oldIndex + cpp;
			apps.set(oldIndex + cpp, insertInfoElement);
			cld.removeView(insertView);
			cld.addView(insertView, oldIndex);
			// The dragged view's coordinates are taken from the cached cell of its new index, so
			// the cache must hold that cell.
			flp.x = cellPositions[flp.index][0];
			flp.y = cellPositions[flp.index][1];

			if (needsRelayout) {
				needsRelayout = false;
				removeFolderLater((FolderInfo) dragView.getTag());
			}
		} else if (dragMode == DRAG_MOVE_FOLDER) {
			// The cell just made becomes the hidden drag view and the drag controller's origin, so
			// the drop animation ends on it.
			dragView = findChildAtPosition(flp.index);
			dragView.setVisibility(View.INVISIBLE);
			viewManager.getDragController().setOriginView(dragView);

			// A placeholder app coming from a folder is also added through the data manager.
			if (((ItemInfo) viewManager.getDragController().getDragInfo()).placeholder) {
				AppsDataManager.getInstance(context).addItem(
						(ItemInfo) viewManager.getDragController().getDragInfo());
			}
			// items gained (move-folder) or lost (delete-drop) an entry, so the page count is
			// worked out again before the posted reload compares it with the number of page views.
			updatePageCount();
			post(new PostDropRunnable(this));
		} else if (dragMode == DRAG_DELETE_DROP) {
			updatePageCount();
			post(new PostRemoveRunnable(this));
		}
		// After any drag the grid keeps its manual order: sort type 4 is the value that
		// rebuildItems handles by inserting each item at its stored position, and that
		// setItemsList does not save.
		LauncherConfig.listSortType = 4;
		// The next move starts in reorder mode with no views marked.
		this.setDragMode(DRAG_REORDER);
		shiftingViews.clear();
	}

	/**
	 * Looks for a placeholder with the new app's package name, both among top-level items of type
	 * 10 and inside items of type 11, which are treated as folders. On a match the new app takes
	 * the placeholder's position, container and screen, its installFlag is set to 3, a placeholder
	 * found in a folder is swapped out for the app there, and the placeholder is returned; null
	 * when there is no match.
	 */
	private AppInfo2 findReplaceableApp(AppInfo2 app) {
		for (ItemInfo info : items) {
			if (info.itemType == 10) {
				if (info.placeholder) {
					if (info.packageName != null
							&& info.packageName.equals(app.componentName.getPackageName())) {
						app.position = info.position;
						app.installFlag = 3;
						app.container = info.container;
						app.screen = info.screen;
						return (AppInfo2) info;
					}
				}
			} else if (info.itemType == 11) {
				FolderInfo fi = (FolderInfo) info;
				Iterator contents = fi.getContents().iterator();
				while (contents.hasNext()) {
					AppInfo2 content = (AppInfo2) contents.next();
					if (content.placeholder) {
						if (content.packageName != null
								&& content.packageName.equals(app.componentName.getPackageName())) {
							app.installFlag = 3;
							app.position = content.position;
							app.container = content.container;
							app.screen = content.screen;
							fi.remove(content);
							fi.add(app);
							return content;
						}
					}
				}
			}
		}
		return null;
	}

	private void setChildrenVisibility(ViewGroup vg, int visibility) {
		int len = vg.getChildCount();
		for (int i = 0; i < len; i++) {
			View v = vg.getChildAt(i);
			v.setVisibility(visibility);
		}
	}

	/**
	 * Posted so the folder is removed after the current commit has returned.
	 */
	private void removeFolderLater(FolderInfo info) {
		if (info != null) {
			post(new RemoveFolderRunnable(this, info));
		}
	}

	/**
	 * Returns false when no icon is hovered; a folder icon may refuse the item through
	 * isAcceptable, and any other hovered icon always accepts, after which the merge is posted to
	 * run later.
	 */
	private boolean dropOnFolder(Object dragInfo) {
		if (this.hoverView == null) {
			return false;
		}
		boolean accept = true;
		if (this.hoverView instanceof FolderIcon) {
			accept = ((FolderIcon) this.hoverView).isAcceptable(dragInfo);
		}
		if (accept) {
			post(new FolderDropRunnable(this));
		}
		return accept;
	}

	/**
	 * Marks the views between the two cells and gives each the cached position of its neighbour
	 * cell as its target. Moving cell 1 to cell 3 gives direction -1, begin 2 and end 4, so views
	 * 2 and 3 move to the cells of 1 and 2; moving 3 to 1 gives direction +1 and marks views 1 and
	 * 2. Cells with no child are skipped.
	 */
	private void shiftViews(int origPos, int targetPos) {
		boolean left2Right = targetPos > origPos;
		shiftDirection = left2Right ? -1 : 1;
		int begin = left2Right ? origPos + 1 : targetPos;
		int end = left2Right ? targetPos + 1 : origPos;
		int cpp = getCellsPerPage();
		// Trims the range by one when end + shiftDirection exceeds the cells per page, so no view
		// is sent to a slot past the page.
		if (end + shiftDirection > cpp) {
			end--;
		}
		for (int i = begin; i < end; i++) {
			View view = findChildAtPosition(i);
			if (view != null) {
				PagedViewCellLayout.LayoutParams flp = (PagedViewCellLayout.LayoutParams) view.getLayoutParams();
				int[] tpos = cellPositions[i + shiftDirection];
				flp.targetX = tpos[0];
				flp.targetY = tpos[1];
				// The current coordinates become the start of the slide, which
				// ReorderUpdateListener interpolates toward the target.
				flp.oldX = flp.x;
				flp.oldY = flp.y;
				flp.shift = shiftDirection;
				flp.animating = true;
				shiftingViews.add(view);
			}
		}
	}

	/**
	 * Merges the dragged app with the hovered icon. On a folder icon the folder takes the app, its
	 * cell is removed from the page and from items, the app's container becomes the folder id, and
	 * the remaining cells close the gap through moveDragItemTo. On an app icon a new folder
	 * replaces that icon's cell and takes both apps, and the same gap-closing follows.
	 */
	private void mergeIntoFolder(View target) {
		if (target instanceof FolderIcon) {
			((FolderIcon) target).onDrop(null, 0, 0, 0, 0,
					null,
					dragController.getDragInfo());
			ViewGroup oldParent = (ViewGroup) target.getParent();
			oldParent.removeView(getDragView());
			AppInfo2 info = (AppInfo2) dragController.getDragInfo();
			removeItem(info);
			ContentChangeObserver observer = ContentChangeObserver.getInstance();
			if (observer.isObserved(info)) {
				observer.register(target);
			}
			info.container = ((FolderInfo) target.getTag()).id;
			PagedViewCellLayout.LayoutParams flp = (PagedViewCellLayout.LayoutParams) getDragView().getLayoutParams();

			oldParent.removeView(getDragView());
			this.moveDragItemTo(flp.index);
			// The app is saved under the folder id at its current position.
			AppsDataManager.getInstance(context).moveItem(
					info,
					info.container,
					info.position);
		} else {
			PagedViewCellLayout.LayoutParams flp =
					(PagedViewCellLayout.LayoutParams) target.getLayoutParams();
			ViewGroup oldParent = (ViewGroup) target.getParent();
			oldParent.removeView(target);

			// Drops any removal animation of the replaced icon so the new folder icon can be
			// placed in its cell straight away.
			oldParent.clearDisappearingChildren();
			FolderInfo fi = new FolderInfo();
			AppInfo2 info = (AppInfo2) target.getTag();
			fi.add(info);
			this.removeItem(info);
			ContentChangeObserver observer = ContentChangeObserver.getInstance();
			if (observer.isObserved(info)) {
				observer.unregister(target);
			}
			// The icon's app moves into the new folder before the folder icon is created, so the
			// icon shows it.
			info.container = fi.id;

			final FolderIcon view = FolderIcon.create(R.layout.folder_icon, context,
					this.getCurrentPageChildLayout(), fi);
			this.placeItemAt(view, flp.index, flp, fi);
			// The folder is saved first, so that its apps are saved under its id.
			AppsDataManager.getInstance(context).moveItem(
					fi,
					-1000L,
					fi.position);
			AppsDataManager.getInstance(context).moveItem(info, fi.id, 0);
			// add Item
			this.addItemIfVisible(fi);
			// The new folder joins items at its position (when that is not negative) and the
			// folder list.
			this.getFolders().add(fi);

			// The dragged app is added second, after the icon's own app.
			view.onDrop(null, 0, 0, 0, 0,
					null,
					dragController.getDragInfo());
			info = (AppInfo2) dragController.getDragInfo();
			this.removeItem(info);
			info.container = fi.id;
			flp = (PagedViewCellLayout.LayoutParams) getDragView().getLayoutParams();

			oldParent.removeView(getDragView());
			this.moveDragItemTo(flp.index);
			AppsDataManager.getInstance(context).addFolder(fi);
		}
	}

	/**
	 * Keeps the current page inside the page range: pageCount 2 with current page 3 gives 1, and
	 * pageCount 0 gives max(0, -1) = 0.
	 */
	private int getCurrentPageByUpdate() {
		return Math.min(getCurrentPage(), Math.max(0, pageCount - 1));
	}

	/**
	 * Sets the transform of each page from its scroll progress: a page with negative progress
	 * slides by progress times its width, shrinks toward sideScale and fades through the
	 * accelerate curve, while one with positive progress stays in place and fades through the
	 * decelerate curve. Without loop scrolling the first and last pages rotate about a side pivot
	 * instead when pulled past the end; with it, the page wrapping round is placed separately
	 * after the loop.
	 */
	private void applyPageTransforms(final int screenCenter) {
		int width, height;
		boolean loop = LauncherConfig.loopScrollEnabled && getChildCount() > 1;
		int firstTransformed = 0;
		int lastTransformed = getChildCount();
		// When scrolled before the start or past the end, the page that wraps round is left out of
		// the loop and placed by the code after it.
		if (getScrollX() < 0) {
			lastTransformed = getChildCount() - 1;
		}
		if (getScrollX() > maxScrollX && lastTransformed > 1) {
			firstTransformed = 1;
		}
		for (int i = firstTransformed; i < lastTransformed; i++) {
			final View view = getPageAt(i);
			if (view == null) {
				continue;
			}

			float scrollProgress = getScrollProgress(screenCenter, view, i);

			// Progress -0.5 gives interpolation 0.75 with focal length 0.5, so scale = 0.25 + 0.75
			// * 0.48 = 0.61.
			float interpolatedProgress =
					pageInterpolator.getInterpolation(Math.abs(Math.min(scrollProgress, 0)));
			float scale = (1 - interpolatedProgress) + interpolatedProgress * sideScale;

			float alpha;
			if (scrollProgress < 0) {
				alpha = scrollProgress < 0 ? accelerateInterp.getInterpolation(1 - Math.abs(scrollProgress)) : 1.0f;
			} else {
				alpha = decelerateInterp.getInterpolation(1 - scrollProgress);
			}
			float translationX = Math.min(0, scrollProgress) * view.getMeasuredWidth();

			view.setCameraDistance(this.density * cameraDistance);

			width = view.getMeasuredWidth();
			height = view.getMeasuredHeight();

			// Without loop scrolling the end pages are only rotated, by maxRotation times the
			// progress, and keep full size, position and alpha.
			if (i == 0 && scrollProgress < 0 && !loop) {
				view.setPivotX(width * pivotFactor);
				view.setRotationY(-maxRotation * scrollProgress);
				translationX = 0;
				scale = 1.0f;
				alpha = 1.0f;
			} else if (i == getChildCount() - 1
					&& scrollProgress > 0 && !loop) {
				view.setPivotX(width * (1 - pivotFactor));
				view.setRotationY(-maxRotation * scrollProgress);
				translationX = 0;
				scale = 1.0f;
				alpha = 1.0f;
			} else {
				view.setPivotY(height / 2f);
				view.setPivotX(width / 2f);
				view.setRotationY(0f);
			}

			view.setTranslationX(translationX);
			view.setScaleX(scale);
			view.setScaleY(scale);
			view.setAlpha(alpha);
			// Pages that have faded almost to nothing are made invisible so they are not drawn at
			// all.
			if (alpha < 0.020833334f) {
				view.setVisibility(View.INVISIBLE);
			} else if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}

		// Scrolled before page 0 with loop scrolling: the last page is placed one page width plus
		// spacing to the left of x = 0, at full size.
		if (loop && this.getScrollX() < 0) {
			final View view = getPageAt(getChildCount() - 1);
			if (view == null) {
				return;
			}
			view.setCameraDistance(this.density * cameraDistance);
			width = view.getMeasuredWidth();
			view.setPivotY(view.getMeasuredHeight() / 2f);
			view.setPivotX(width / 2f);
			view.setRotationY(0f);
			view.setTranslationX((-view.getLeft()) - view.getMeasuredWidth() - pageSpacing);
			view.setScaleX(1.0f);
			view.setScaleY(1.0f);
			view.setAlpha(1.0f);
			view.setVisibility(View.VISIBLE);
		} else if (loop && getScrollX() > maxScrollX) {
			final View view = getPageAt(0);
			if (view == null) {
				return;
			}
			// Loop scrolling past the end: page 0 is moved after the last page. For example, 3
			// pages with pageSpan 500 and scrollX 1600 give overshoot 100 and progress 0.2.
			int pageSpan = getScaledMeasuredWidth(view) + pageSpacing;
			int overshoot = getScrollX() - getChildCount() * pageSpan;
			float scrollProgress = overshoot / (pageSpan * 1.0f);
			float translationX = Math.min(0, scrollProgress) * view.getMeasuredWidth();
			float interpolatedProgress =
					pageInterpolator.getInterpolation(Math.abs(Math.min(scrollProgress, 0)));
			float scale = (1 - interpolatedProgress) + interpolatedProgress * sideScale;
			float alpha;
			if (scrollProgress < 0) {
				alpha = scrollProgress < 0 ? accelerateInterp.getInterpolation(1 - Math.abs(scrollProgress)) : 1.0f;
			} else {
				alpha = decelerateInterp.getInterpolation(1 - scrollProgress);
			}

			view.setCameraDistance(this.density * cameraDistance);
			width = view.getMeasuredWidth();
			view.setPivotY(view.getMeasuredHeight() / 2f);
			view.setPivotX(width / 2f);
			view.setRotationY(0f);
			view.setTranslationX(pageSpan * this.getChildCount() + translationX);
			view.setScaleX(scale);
			view.setScaleY(scale);
			view.setAlpha(alpha);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Matches by layout index, not by child order, since the two differ while a reorder is in
	 * progress; returns null when no cell has that index.
	 */
	private View findChildAtPosition(int index) {
		int cnt = this.getCurrentPageAppCount();
		for (int i = 0; i < cnt; i++) {
			View v = getPageItemAt(i);
			PagedViewCellLayout.LayoutParams flp =
					(PagedViewCellLayout.LayoutParams) v.getLayoutParams();
			if (flp.index == index) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Leaving delete-drop for reorder hides any folder bubble still shown.
	 */
	final void setDragMode(int dragMode) {
		if (dragMode != this.dragMode) {
			if (dragMode == DRAG_REORDER && this.dragMode == DRAG_DELETE_DROP) {
				clearHoverState();
			}
			this.dragMode = dragMode;
		}
	}

	/**
	 * Children are hidden while the page is measured, so the measurement rests on the grid
	 * settings alone.
	 */
	private void setupPage(PagedViewCellLayout layout) {
		layout.setCellCount(this.cellCountX, this.cellCountY);
		layout.setGap(
				this.pageLayoutWidthGap,
				this.pageLayoutHeightGap);

		layout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop,
				pageLayoutPaddingRight, pageLayoutPaddingBottom);

		// children are hidden while the empty page is measured
		this.setChildrenVisibility(layout, View.GONE);
		int widthSpec =
				MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
		int heightSpec =
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		layout.setMinimumWidth(getPageContentWidth());
		layout.measure(widthSpec, heightSpec);
		this.setChildrenVisibility(layout, View.VISIBLE);
	}

	/**
	 * Only one hover check can be pending at a time, and none starts while a folder icon is being
	 * dragged; the task runs through the delayed timer with no delay.
	 */
	private void scheduleHoverPage(int index) {
		if (delayedTimer.isPending() == false && !(dragView instanceof FolderIcon)) {
			delayedTimer.setTask(new HoverPageRunnable(this, index));
			delayedTimer.schedule(0L);
		}
	}

	/**
	 * Empties and marks dirty every page except the given one, then fills again the pages right
	 * next to it: for page 2 of 5, pages 0, 1, 3 and 4 are cleared and 1 and 3 are filled. The
	 * given page itself is not touched.
	 */
	final void resetNeighborStates(int page) {
		int size = dirtyPageContent.size();
		for (int i = 0; i < size; i++) {
			if (i != page) {
				((PageItem) getPageAt(i)).removeAllViewsOnPage();
				dirtyPageContent.set(i, true);
			}
			if (i + 1 == page || i - 1 == page) {
				populatePage(i, true);
				dirtyPageContent.set(i, false);
			}
		}
	}

	/**
	 * The page before the current one is filled again from items; with loop scrolling on the last
	 * page, page 0 is also its neighbour and is filled too.
	 */
	private void updateLeftNeighbor(int currentPage) {
		int cc = getChildCount();
		if (currentPage >= 1) {
			int p = currentPage - 1;
			((PageItem) getPageAt(p)).removeAllViewsOnPage();
			dirtyPageContent.set(p, true);
			populatePage(p, true);
			dirtyPageContent.set(p, false);
		}

		if (LauncherConfig.loopScrollEnabled && cc > 1 && currentPage == cc - 1) {
			((PageItem) getPageAt(0)).removeAllViewsOnPage();
			dirtyPageContent.set(0, true);
			populatePage(0, true);
			dirtyPageContent.set(0, false);
		}
	}

	/**
	 * The page after the current one is filled again; with loop scrolling on page 0, the last page
	 * is its neighbour and is filled too.
	 */
	private void updateRightNeighbor(int currentPage) {
		int cc = getChildCount();
		if (currentPage < cc - 1) {
			int p = currentPage + 1;
			((PageItem) getPageAt(p)).removeAllViewsOnPage();
			dirtyPageContent.set(p, true);
			populatePage(p, true);
			dirtyPageContent.set(p, false);
		}

		if (LauncherConfig.loopScrollEnabled && cc > 1 && currentPage == 0) {
			int p = cc - 1;
			((PageItem) getPageAt(p)).removeAllViewsOnPage();
			dirtyPageContent.set(p, true);
			populatePage(p, true);
			dirtyPageContent.set(p, false);
		}
	}

	/**
	 * Out-of-range positions, including -1, give page 0; position 45 on a 4 by 5 grid is on page
	 * 2.
	 */
	int pageForIndex(int position) {
		return position >= 0 && position < items.size() ?
				position / (cellCountX * cellCountY) : 0;
	}

	/**
	 * 初始化.
	 */
	@Override
	protected void init() {
		super.init();

		centerPagesVertically = false;

		// The resource holds a percentage, so for example 50 becomes a threshold of 0.5.
		this.setDragSlopeThreshold(getContext().getResources().
				getInteger(R.integer.config_appsCustomizeDragSlopeThreshold) / 100F);
		this.tempList = new ArrayList(1);
		this.visibilityMap = new HashMap<>();
		this.hiddenItems = new ArrayList();
	}

	/**
	 * Progress is the scroll offset over the width of all pages but one: three pages 720 wide
	 * scrolled to 720 give 0.5.
	 */
	public void updateScrollIndicator(float scrollx) {
		getScrollingIndicator();
		if (scrollIndicator != null) {
			float w = ((getChildCount() - 1) * getMeasuredWidth());
			float progress = scrollx / w;
			scrollIndicator.updateClip(progress, getChildCount());
		}
	}

	/**
	 * 计算Page信息.
	 * 
	 * @param width
	 *            页面宽度
	 * @param height
	 *            页面高度
	 */
	protected void measureCells(final int width, final int height) {
		// A limit of -1 from the attributes means no limit on that axis.
		int maxW = maxCellsX > -1 ? Math.min(Integer.MAX_VALUE, maxCellsX) : Integer.MAX_VALUE;
		int maxH = maxCellsY > -1 ? Math.min(Integer.MAX_VALUE, maxCellsY) : Integer.MAX_VALUE;

		measureLayout.setGap(
				this.pageLayoutWidthGap,
				this.pageLayoutHeightGap);

		measureLayout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop,
				pageLayoutPaddingRight, pageLayoutPaddingBottom);

		measureLayout.calculateCellCount(width, height, maxW,
				maxH);

		// 计算每页为几行几列
		this.cellCountX = measureLayout.getCellCountX();
		this.cellCountY = measureLayout.getCellCountY();

		// At least 4 rows are used, whatever the measured height allows.
		if (cellCountY < 4) {
			cellCountY = 4;
		}
		// cellPositions must hold one entry per cell plus one for the free cell after the last
		// item, so a 5 by 5 grid needs 26.
		if (cellPositions.length <= getCellsPerPage()) {
			cellPositions = new int[getCellsPerPage() + 1][2];
		}

		this.updatePageCount();

		int widthSpec =
				MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
		int heightSpec =
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);

		// 计算layerlayout，取得到内容部分宽度
		measureLayout.measure(widthSpec, heightSpec);
		this.contentWidth = measureLayout.getContentWidth();
		// Rebuilds the pages and opens the page holding pendingPage, which is page 0 when none is
		// pending.
		invalidatePageData(Math.max(0, pageForIndex(pendingPage)), false);
	}

	@Override
	protected void onPageSettle(int oldPage, int newPage, int direction) {
		super.onPageSettle(oldPage, newPage, direction);
		// The snap is over: the next move of a drag carries the item onto this page.
		snapDirection = SNAP_NONE;
	}

	/**
	 * Creates one icon per item in this page's range of items; apps without an icon get no view.
	 * Each view's layout index, column and row come from its offset in the page: offset 6 on a
	 * 4-column grid is column 2, row 1.
	 */
	public void populatePage(final int pageIndex, boolean force) {
		int cellsPerPage = this.getCellsPerPage();
		int start = pageIndex * cellsPerPage;
		int end = Math.min(start + cellsPerPage, this.items.size());
		PagedViewCellLayout page = (PagedViewCellLayout) getPageAt(pageIndex);
		page.removeAllViewsOnPage();
		ArrayList selectApps = new ArrayList();
		for (int i = start; i < end; i++) {
			ItemInfo info = items.get(i);
			BubbleTextView item = null;
			if (info instanceof AppInfo2) {
				if (((AppInfo2) info).icon == null) {
					continue;
				}
				item = (BubbleTextView) inflater.inflate(this.getItemLyout(), page, false);
				item.editable = isItemEditable();
				AlphaDrawable drawable = new AlphaDrawable(((AppInfo2) info).icon, LauncherConfig.iconAlpha);
				item.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				item.setText(((AppInfo2) info).title);
				item.setTag(info);
				item.setOnClickListener(this);
				item.setOnLongClickListener(this);
				item.setOnTouchListener(this);

				// Items whose visible flag is false are drawn with icon, decoration and label
				// alpha 0x4c and marked hidden.
				if (!((AppInfo2) info).visible) {
					drawable.setIconAlpha(0x4c);
					item.getDecorateAction().setAlpha(0x4c);
					item.setTextColor(Color.argb(0x4c, 0xff, 0xff, 0xff));
					item.setHide(true);
				}

				// Icons of observed items are registered so content changes can reach the new
				// view.
				ContentChangeObserver observer = ContentChangeObserver.getInstance();
				if (observer.isObserved(info)) {
					observer.register(item);
				}
			} else {
				FolderIcon fi =
						FolderIcon.create(R.layout.applist_folder_icon, context,
								this.getCurrentPageChildLayout(),
								(FolderInfo) info);
				fi.editable = isItemEditable();
				fi.setText(((FolderInfo) info).getDisplayName(context));
				fi.setTag(info);
				fi.setOnClickListener(this);
				fi.setOnLongClickListener(this);
				fi.setOnTouchListener(this);
				if (!((FolderInfo) info).visible) {
					((AlphaDrawable) (fi.getCompoundDrawables()[1])).setIconAlpha(0x4c);
					fi.getDecorateAction().setAlpha(0x4c);
					fi.setTextColor(Color.argb(0x4c, 0xff, 0xff, 0xff));
					fi.setHide(true);
				}
				item = fi;
			}
			int index = i - start;
			int childCol = index % cellCountX;
			int childRow = index / cellCountX;
			PagedViewCellLayout.LayoutParams lp =
					new PagedViewCellLayout.LayoutParams(childCol, childRow, 1, 1, index);

			// The absolute index i is passed on together with the cell's layout parameters.
			page.addViewToCellLayout(item, -1, i, lp);
			selectApps.add(info);
		}

		page.refreshLayout();
	}

	@Override
	protected void onTouchMoved(MotionEvent ev) {
	}

	/**
	 * Puts an item's view at cell idx of the current page and sets the item's position to the
	 * matching absolute index, for example idx 3 on page 1 of a 20-cell grid gives 23. A given
	 * BubbleTextView is reused, which covers a FolderIcon, since populatePage holds one in a
	 * BubbleTextView; anything else is replaced by a freshly inflated icon.
	 */
	public void placeItemAt(View v, int idx, PagedViewCellLayout.LayoutParams lp, ItemInfo data) {
		int currPage = getCurrentPage();
		int cpp = getCellsPerPage();
		int absoluteIdx = currPage * cpp + idx;
		PagedViewCellLayout page = (PagedViewCellLayout) getPageAt(getCurrentPage());
		BubbleTextView item = null;
		if (v != null && v instanceof BubbleTextView) {
			item = (BubbleTextView) v;
		} else {
			item = (BubbleTextView) inflater.inflate(this.getItemLyout(), page, false);
		}

		if (data instanceof FolderInfo) {
			FolderInfo info = (FolderInfo) data;
			item.editable = isItemEditable();
			item.setText(info.getDisplayName(context));
			item.setTag(info);
			item.setOnClickListener(this);
			item.setOnLongClickListener(this);
			item.setOnTouchListener(this);
		} else if (data instanceof AppInfo2) {
			AppInfo2 info = (AppInfo2) data;
			// An app placed on the grid is moved to the container -1000.
			info.container = -1000L;
			item.editable = isItemEditable();
			AlphaDrawable drawable = new AlphaDrawable(((AppInfo2) data).icon, LauncherConfig.iconAlpha);
			item.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			item.setText(info.title);
			item.setTag(info);
			item.setOnClickListener(this);
			item.setOnLongClickListener(this);
			item.setOnTouchListener(this);
		}
		data.position = absoluteIdx;
		page.addViewToCellLayout(item, -1, idx, lp);

		ChildrenLayout cld = this.getCurrentPageChildLayout();
		// Folder icons also become drop targets, so a drag can end on them.
		if (item instanceof DropTarget) {

			dragController.addDropTarget((DropTarget) item);
		}
		cld.invalidate();
	}

	@Override
	public void onDropCompleted(View dragView, boolean success) {
		dragging = false;
		callbacks.onDragEnd(dragView, success);
	}

	/**
	 * Inserts at the item's own position, or appends when that position is at or past the end
	 * (position 12 in a list of 10 goes to index 10); a negative position leaves items unchanged.
	 */
	public void addItemIfVisible(ItemInfo info) {
		if (info.position >= 0) {
			if (info.position >= items.size()) {
				items.add(info);
			} else {
				items.add(info.position, info);
			}
		}
	}

	/**
	 * A drop on a hovered icon is handed to the folder merge. Otherwise the floating view is
	 * animated to the cached cell of the dragged item, 4 pixels right of its left edge and moved
	 * up by the status bar height; during a page snap the hidden cell is just shown again.
	 */
	@Override
	public void onDrop(final DragSource dragSource, int x, int y, int xOffset,
			int yOffset, final DragView dragView, Object dragInfo) {
		if (reorderAnimator != null) {
			reorderAnimator.cancel();
		}
		// Dropped on a hovered icon: the app joins it in a folder (FolderDropRunnable).
		if (acceptFolderDrop(dragInfo)) {
			return;
		}
		if (this.dragView != null) {
			int[] parentLocation = new int[2];
			int[] target = new int[2];
			int topOffset = -viewManager.getStatusBarHeight();
			View parent = (View) this.dragView.getParent();
			if (parent != null) {
				if (this.getSnapDir() != SNAP_NONE) {
					this.dragView.setVisibility(View.VISIBLE);
				} else {
					ViewGroup.LayoutParams vlp = this.dragView.getLayoutParams();
					if (vlp instanceof PagedViewCellLayout.LayoutParams) {
						PagedViewCellLayout.LayoutParams flp = (PagedViewCellLayout.LayoutParams) vlp;
						parent.getLocationInWindow(parentLocation);
						target[0] = this.cellPositions[flp.index][0]
								+ parentLocation[0] + 4;

						target[1] = this.cellPositions[flp.index][1]
								+ parentLocation[1] + topOffset;

						viewManager.getDragLayer().animateViewIntoPosition(dragView, this.dragView, target, null, null,
								null, 1.0f, topOffset);
					}
				}
			}
		}
	}

	@Override
	public void onFlingToDelete(DragSource dragSource, Object dragInfo, int x, int y, PointF point) {

	}

	/**
	 * The same settle animation as onDrop, without the folder check.
	 */
	public void snapToDragView(final DragView dragView, Object dragInfo) {
		if (reorderAnimator != null) {
			reorderAnimator.cancel();
		}
		if (this.dragView != null) {
			int[] parentLocation = new int[2];
			int[] target = new int[2];
			int topOffset = -viewManager.getStatusBarHeight();
			View parent = (View) this.dragView.getParent();
			if (parent != null) {
				if (this.getSnapDir() != SNAP_NONE) {
					this.dragView.setVisibility(View.VISIBLE);
				} else {
					ViewGroup.LayoutParams vlp = this.dragView.getLayoutParams();
					if (vlp instanceof PagedViewCellLayout.LayoutParams) {
						PagedViewCellLayout.LayoutParams flp = (PagedViewCellLayout.LayoutParams) vlp;
						parent.getLocationInWindow(parentLocation);
						target[0] = this.cellPositions[flp.index][0]
								+ parentLocation[0] + 4;
						target[1] = this.cellPositions[flp.index][1]
								+ parentLocation[1] + topOffset;
						viewManager.getDragLayer().animateViewIntoPosition(dragView, this.dragView, target, null, null,
								null, 1.0f, topOffset);
					}
				}
			}
		}
	}

	/**
	 * Takes the apps out of the full list, the grid and every folder; page views are not refreshed
	 * here.
	 */
	public void removeApps(final ArrayList<AppInfo2> list) {
		apps.removeAll(list);
		items.removeAll(list);
		for (FolderInfo info : folders) {
			for (AppInfo2 app : list) {
				info.remove(app);
			}
		}
	}

	public void setIndicatorVisible(boolean show) {
		if (scrollIndicator != null) {
			scrollIndicator.scheduleFade(show);
		}
	}

	/**
	 * Drops the recorded visibilities and rebuilds items. Before the first layout only the page
	 * count is updated and a layout is requested when there are items; afterwards the pages are
	 * refilled.
	 */
	public void refreshItems(boolean mode, boolean fromDB) {
		visibilityMap.clear();
		setItemsList(fromDB);

		if (!this.isDataReady()) {
			this.updatePageCount();
			if (this.hasItems()) {
				this.requestLayout();
			}
		} else {
			this.updatePageCount();
			if (mode && getChildCount() == pageCount) {
				// Fills again only the pages around the current one, clamped by
				// getCurrentPageByUpdate; otherwise every page is rebuilt (their number may have
				// changed) and the current one filled.
				resetItemStates();
				this.loadAssociatedPages(this.getCurrentPageByUpdate());
			} else {
				invalidatePageData(getCurrentPageByUpdate(), false);
			}
		}
		this.updateItemCount();
	}

	/**
	 * Only in display mode 1, and only for app icons, does a click toggle the item's visible flag,
	 * recording the first value in visibilityMap. The 125 ms fade runs from 1 to 0.3 when the flag
	 * becomes false and back when it becomes true; 0.3 times 255 truncates to 76, the 0x4c alpha
	 * used for hidden icons. Returns true when the click was handled here.
	 */
	boolean toggleItemSelected(View v) {
		if (v instanceof FolderIcon) {
			return false;
		} else if (v instanceof BubbleTextView) {
			ItemInfo item = (ItemInfo) v.getTag();
			if (LauncherConfig.displayMode == 1) {
				if (!visibilityMap.containsKey(item)) {
					visibilityMap.put(item, item.visible);
				}
				item.visible = !item.visible;

				BubbleTextView icon = (BubbleTextView) v;
				OvalAnimator animator =
						OvalAnimator.ofFloat(new float[] {item.visible ? 0.3F : 1,
								!item.visible ? 0.3F : 1});
				animator.setDuration(125L);
				AlphaDrawable draw = (AlphaDrawable) icon.getCompoundDrawables()[1];
				animator.addUpdateListener(new ColorFadeListener(this, icon, item));
				animator.addListener(new IconAlphaListener(this, icon, draw));
				animator.start();
				this.updateItemCount();
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean acceptFolderDrop(final Object dragInfo) {
		return dropOnFolder(dragInfo);
	}

	/**
	 * Fills location with the screen point where the drag view should fly back: over the icon
	 * image, centred on the view, and moved up by the status bar height. Always returns true; for
	 * other drag info only the status bar shift is applied.
	 */
	@Override
	public boolean showOnDropFailureAnimation(Object dragInfo, int[] location) {
		if (dragInfo instanceof AppInfo2)
		{
			View view = findViewWithTag(dragInfo);
			if (view != null) {
				view.getLocationOnScreen(location);
				if (view instanceof TextView) {
					TextView tv = (TextView) view;
					Drawable dr = tv.getCompoundDrawables()[1];
					location[1] +=
							tv.getPaddingTop();
					location[1] -=
							(dragController.getDragView().getHeight() - dr.getIntrinsicHeight()) / 2;
					location[0] -=
							(dragController.getDragView().getMeasuredWidth() - view.getMeasuredWidth()) / 2;
				}
			}
		} else if (dragInfo instanceof View) {
			View view = (View) dragInfo;
			if (view != null)
			{
				view.getLocationOnScreen(location);
				if (view instanceof TextView) {
					TextView tv = (TextView) view;
					Drawable dr = tv.getCompoundDrawables()[1];
					location[1] += tv.getPaddingTop();
					location[1] -=
							(dragController.getDragView().getHeight() - dr.getIntrinsicHeight()) / 2;
					location[0] -=
							(dragController.getDragView().getMeasuredWidth() - view.getMeasuredWidth()) / 2;
				}
			}
		}
		location[1] -= viewManager.getStatusBarHeight();

		return true;
	}

	/**
	 * Pages are stored in reverse: with 3 children page 0 is child 2 and page 2 is child 0.
	 */
	@Override
	public View getPageAt(int index) {
		return this.getChildAt(getChildCount() - index - 1);
	}

	/**
	 * Counts items whose visible flag is false, a folder counting as the number of items inside
	 * it, and reports the total only in display modes 1 and 4.
	 */
	public void updateItemCount() {
		if (LauncherConfig.displayMode == 1
				|| LauncherConfig.displayMode == 4) {
			int num = 0;
			for (ItemInfo info : items) {
				if (!info.visible) {
					if (info instanceof FolderInfo) {
						FolderInfo fi = (FolderInfo) info;
						num += fi.getItemCount();
					} else {
						num++;
					}
				}
			}
			callbacks.setSelectedCount(num);
		}
	}

	@Override
	public void loadPage(int index, boolean immediate) {
		// Requests for pages at or past pageCount are ignored.
		if (index < pageCount) {
			populatePage(index, immediate);
		}
	}

	@Override
	protected void onTouchUp(MotionEvent ev) {
	}

	public void removeItem(ItemInfo item) {
		items.remove(item);
	}

	/**
	 * An app dragged out of a folder switches to move-folder mode. Its target cell is the free
	 * cell after the last child, or the last cell when the page is full: 7 children on a 20-cell
	 * page give 7, and 20 children give 19.
	 */
	@Override
	public void onDragEnter(DragSource dragSource, int x, int y,
			int xOffset, int yOffset, final DragView dragView,
			Object dragInfo) {
		if (dragSource instanceof UserFolder && dragInfo instanceof AppInfo2) {
			if (((AppInfo2) dragInfo).container != -1000L) {
				this.dragMode = DRAG_MOVE_FOLDER;
				this.dragView = dragView;

				this.lastPage = currentPage;
				this.insertIndex = getCurrentPageChildLayout().getChildCount() - 1;
				if (this.insertIndex < this.getCellsPerPage() - 1) {
					this.insertIndex++;
				}
				if (!positionsCached) {
					this.cacheCellPositions();
				}
			}
		}
		// Every entry marks a drag in progress, which updateHoverTarget requires.
		dragging = true;
	}

	/**
	 * A new app that matches a placeholder takes its slot: the placeholder's record is deleted, it
	 * leaves both lists, and the app is inserted at the same position. Otherwise the app is
	 * appended, with position -1 becoming the end of items. Each app is then saved with its
	 * container and position.
	 */
	public void updateApps(final ArrayList<AppInfo2> list) {
		AppsDataManager dbm = AppsDataManager.getInstance(this.getContext());
		for (AppInfo2 app : list) {
			AppInfo2 target = findReplaceableApp(app);
			if (target != null) {
				dbm.deleteItemRecord(target);

				apps.remove(target);
				items.remove(target);

				app.position = target.position;
				apps.add(app);
				if (app.container == -1000L) {
					items.add(app.position, app);
				}
			} else {
				apps.add(app);
				if (app.container == -1000L) {
					if (app.position == -1) {
						app.position = items.size();
					}
					items.add(app);
				}
			}
			dbm.moveItem(app, app.container, app.position);
		}
	}

	public void showScrollIndicator(boolean immediately) {
		if (getChildCount() > 1 && LauncherApplication.isIceCreamSandwichOrLater()) {
			this.getScrollingIndicator();
			if (scrollIndicator != null) {
				updateScrollIndicator(getScrollX());
				scrollIndicator.fadeIn(immediately);
			}
		}
	}

	@Override
	protected boolean beginDragging(View v) {
		// Starting the drag is left to the callbacks; the view always reports it began.
		callbacks.onDragStarted(v, v
				.getTag());
		return true;
	}

	@Override
	public int indexToPage(int index) {
		// Same mapping as getPageAt: with 5 children, index 0 maps to child 4 and index 4 maps
		// to child 0.
		return getChildCount() - index - 1;
	}

	/**
	 * Empties every page and rebuilds dirtyPageContent with one true entry per page view, so each
	 * page is filled again when next loaded.
	 */
	public void resetItemStates() {
		dirtyPageContent.clear();
		int cc = getChildCount();
		for (int i = 0; i < cc; i++) {
			((PageItem) getPageAt(i)).removeAllViewsOnPage();
			dirtyPageContent.add(true);
		}
		tempList.clear();
	}

	/**
	 * Caches the cell coordinates of the current page as cacheCellPositions does, and sets
	 * insertIndex to the layout index of the given view. On a page after the first, when this page
	 * has fewer children than the one before it, the rest of the coordinates come from the earlier
	 * page's children, so the empty cells of a short page still have positions.
	 */
	public void cacheDragPositions(View insertView) {
		int cnt = getCurrentPageAppCount();
		for (int i = 0; i < cnt; i++) {
			View v = getPageItemAt(i);
			PagedViewCellLayout.LayoutParams flp =
					(PagedViewCellLayout.LayoutParams) v.getLayoutParams();
			if (!positionsCached) {
				if (flp.index == -1) {
					flp.index = i;
				}
				cellPositions[flp.index][0] = v.getLeft();
				cellPositions[flp.index][1] = v.getTop();
			}
			if (insertView == v) {
				insertIndex = flp.index;
			}
		}

		if (getCurrentPage() > 0 && !positionsCached) {
			PagedViewCellLayout previousPage =
					(PagedViewCellLayout) getPageAt(getCurrentPage() - 1);
			ChildrenLayout previousChildren = previousPage.getChildrenLayout();
			if (previousChildren != null && cnt < previousChildren.getChildCount()) {
				int childCount = previousChildren.getChildCount();
				for (int i = cnt; i < childCount; i++) {
					View v = previousChildren.getChildAt(i);
					cellPositions[i][0] = v.getLeft();
					cellPositions[i][1] = v.getTop();
				}
			}
		}
		// Records the starting page, so onDragOver can tell when the drag moves to another page.
		lastPage = currentPage;
		if (cnt >= getCellsPerPage()) {
			positionsCached = true;
		}
	}

	public void hideScrollIndicator(boolean immediately) {
		if (getChildCount() > 1 && LauncherApplication.isIceCreamSandwichOrLater()) {
			this.getScrollingIndicator();
			if (scrollIndicator != null) {
				updateScrollIndicator(getScrollX());
				scrollIndicator.fadeOut(immediately);
			}
		}
	}

	/**
	 * Keeps the first recorded value, so later toggles do not replace the flag that
	 * commitVisibility restores.
	 */
	public void cacheVisibility(ItemInfo item) {
		if (!visibilityMap.containsKey(item)) {
			visibilityMap.put(item, item.visible);
		}
	}

	/**
	 * Hit-tests the drag point against each cell. The point is the pointer minus the touch offset
	 * plus a quarter of the drag view's size. The outer box is the cell grown by half a gap on
	 * each side; the inner box is that box shrunk by a quarter of the cell's size, so a 100 by 120
	 * cell at (0, 0) with gaps of 20 gives an outer box (-10, -10, 110, 130) and an inner box (15,
	 * 20, 85, 100). Resting in the inner box schedules a folder hover; entering the outer box
	 * schedules or performs an insert.
	 */
	@Override
	public void onDragOver(DragSource dragSource, int x, int y,
			int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {
		// Moves are ignored while no item is dragged, while a reorder is still animating, and
		// while a page snap is under way.
		if (this.dragView == null
				|| ((reorderAnimator != null) && reorderAnimator.isRunning())) {
			return;
		}

		if (this.getSnapDir() != SNAP_NONE) {
			return;
		}
		int dragX = x - xOffset + dragView.getWidth() / 4;
		int dragY = y - yOffset + dragView.getHeight() / 4;
		final int space = getCellsPerPage();
		final int pageStart = getCurrentPage() * space;
		Rect r1 = new Rect();
		Rect r2 = new Rect();
		PagedViewCellLayout.LayoutParams lp = null;
		int[] gap =
				((PagedViewCellLayout) getPageAt(getCurrentPage())).getGap();
		int currCnt = getCurrentPageAppCount();
		boolean readyHover = true;
		// The drag reached a new page: in reorder mode the dragged item is carried over with
		// shiftPage, and no hover is offered for this event.
		if (this.lastPage != getCurrentPage()) {
			if (this.dragMode != DRAG_MOVE_FOLDER) {
				this.shiftPage(this.lastPage);
			}
			this.lastPage = getCurrentPage();
			readyHover = false;
		}
		if (dragMode == DRAG_MOVE_FOLDER) {
			readyHover = false;
		}
		View child = null;
		for (int i = 0; i < currCnt; i++) {
			child = findChildAtPosition(i);
			if (child != null) {
				int x1 = child.getLeft() - gap[0] / 2;
				int y1 = child.getTop() - gap[1] / 2;
				int x2 = child.getRight() + gap[0] / 2;
				int y2 = child.getBottom() + gap[1] / 2;
				r1.set(x1, y1, x2, y2);
				r2.set(x1 + child.getWidth() / 4, y1 + child
						.getHeight() / 4, x2 - child.getWidth() / 4, y2
						- child.getHeight() / 4);

				lp = (PagedViewCellLayout.LayoutParams) child.getLayoutParams();
				if (lp.index != insertIndex) {
					if (reorderAnimator == null
							|| (!reorderAnimator.isStarted() && !reorderAnimator
							.isRunning())) {
						if (r2.contains(dragX, dragY)) {
							if (readyHover) {
								if (dragInfo instanceof AppInfo2) {
									cancelPendingInsert();
									scheduleHoverPage(lp.index);
									return;
								}
							}
						}

						if (r1.contains(dragX, dragY)) {
							clearHoverState();
							// The pointer is still over the cell already picked as a folder
							// target, so nothing changes.
							if (pendingFolderPos == lp.index) {
								return;
							}
							if (dragInfo instanceof AppInfo2) {
								AppInfo2 app = (AppInfo2) dragInfo;
								// An app leaving its folder takes the free cell after the last
								// child; on a full page the last child is removed and the app
								// takes that cell.
								if (app.container != -1000L) {
									// remove this item from folder;
									app.container = -1000L;
									ChildrenLayout cst =
											getCurrentPageChildLayout();
									insertIndex = cst.getChildCount() - 1;
									if (insertIndex < space - 1) {
										insertIndex++;
									} else {
										cst.removeViewAt(space - 1);
									}
									app.position = lp.index + pageStart;
									this.addItemIfVisible(app);
								}
							}
							// Insert is delayed by 250 ms so a pointer passing over a cell does
							// not shift the grid.
							if (readyHover) {
								cancelPendingInsert();
								pendingInsertTask = new InsertRunnable(
										this, lp.index);
								handler.postDelayed(pendingInsertTask, 250L);
								return;
							}

							shiftViews(insertIndex, lp.index);
							insertIndex = lp.index;
							startReorderAnimation();
							return;
						}
					} else {
						return;
					}
				}
			}
		}
		// No cell was hit: any hover or pending insert is dropped.
		clearHoverState();
		cancelPendingInsert();
		if (child == null) {
			return;
		}
		// child and lp still refer to the last cell tried. On a page with free cells, a point
		// below that cell, or right of its left edge and below its top, moves the dragged item to
		// the end.
		if (lp.index != insertIndex) {
			if (currCnt < getCellsPerPage()) {
				int curT = lp.y;
				int curB = curT + child.getHeight();
				int curL = lp.x;
				if (y - yOffset > curB || (x - xOffset > curL && y - yOffset > curT)) {
					if (this.dragMode != DRAG_MOVE_FOLDER) {
						shiftViews(insertIndex, lp.index);
						insertIndex = lp.index;
						startReorderAnimation();
					} else {
						// from folder.
						if (dragInfo instanceof AppInfo2) {
							AppInfo2 app = (AppInfo2) dragInfo;
							if (app.container != -1000L) {
								// remove this item from folder;
								app.container = -1000L;
								ChildrenLayout cst = this.getCurrentPageChildLayout();
								insertIndex = cst.getChildCount() - 1;
								if (insertIndex < space - 1) {
									insertIndex++;
								} else {
									cst.removeViewAt(space - 1);
								}
								// The absolute position is the free cell on the current page, for
								// example cell 7 on page 1 of a 20-cell grid gives 27.
								app.position = insertIndex + getCurrentPage() * getCellsPerPage();
								this.addItemIfVisible(app);
								int columns = this.getAppCountOneLine();
								PagedViewCellLayout.LayoutParams flp = new PagedViewCellLayout.LayoutParams();
								flp.index = insertIndex;
								flp.cellX = flp.index % columns;
								flp.cellY = flp.index / columns;
								flp.x = this.cellPositions[flp.index][0];
								flp.y = this.cellPositions[flp.index][1];

								this.placeItemAt(null, flp.index, flp,
										(ItemInfo) viewManager.getDragController().getDragInfo());

								this.dragView = findChildAtPosition(flp.index);
								this.dragView.setVisibility(View.INVISIBLE);
								// The app now has its own hidden cell, so the drag continues as a
								// reorder and the new order is marked for saving.
								this.dragMode = DRAG_REORDER;
								if (LauncherConfig.listSortType != 4) {
									LauncherConfig.listSortType = 4;
								}
								this.setCanSaveData(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the items at the front of the grid and to the app or folder lists; the position fields
	 * of the items are not renumbered here.
	 */
	public void prependItems(ArrayList<? extends ItemInfo> items) {
		this.items.addAll(0, items);
		for (ItemInfo item : items) {
			if (item instanceof AppInfo2) {
				apps.add((AppInfo2) item);
			} else if (item instanceof FolderInfo) {
				folders.add((FolderInfo) item);
			}
		}
	}

	@Override
	public void screenScrolled(int screenCenter) {
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			updateScrollIndicator(getScrollX());
			applyPageTransforms(screenCenter);
		} else {
			// Older platforms skip the page transforms: within the scroll range, or with loop
			// scrolling, the end pages' overscroll offsets are reset; past an end, that end page
			// gets an offset that dispatchDraw applies as a translation.
			boolean scrolling = overScrollX >= 0 && overScrollX <= maxScrollX;
			boolean finishLoop = LauncherConfig.loopScrollEnabled && getChildCount() > 1;
			if (scrolling || finishLoop) {
				PagedViewCellLayout p1 = (PagedViewCellLayout) getChildAt(0);
				PagedViewCellLayout pn =
						(PagedViewCellLayout) getChildAt(getChildCount() - 1);
				if (p1 != null) {
					p1.overScrollOffset = 0f;
				}
				if (pn != null) {
					pn.overScrollOffset = 0f;
				}
				updateScrollIndicator(getScrollX());
			} else {
				int index = overScrollX < 0 ? 0 : getChildCount() - 1;
				PagedViewCellLayout pageView = (PagedViewCellLayout) getPageAt(index);
				if (pageView != null) {
					// The offset is the negated scroll progress times the page width times 0.38,
					// so progress -0.5 on a 720-wide page gives 136.
					pageView.overScrollOffset = (int) (-getScrollProgress(screenCenter, pageView, index)
							* pageView.getWidth() * overscrollFactor);
					updateScrollIndicator(getScrollX() - pageView.overScrollOffset);
				}
			}
		}
	}

	/**
	 * Leaving the view hides the folder bubble and drops a pending insert.
	 */
	@Override
	public void onDragExit(DragSource dragSource, int x, int y,
			int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {
		if (lastHover != null) {
			((BubbleTextView) lastHover).hideBubble();
		}
		cancelPendingInsert();
	}

	/**
	 * Removes placeholder apps from every folder, every placeholder item from the grid and every
	 * placeholder app from the app list, each through an iterator or a separate list so that
	 * nothing is removed from a list while a for-each loop walks it.
	 */
	public void removeSelectedItems(final ArrayList<ItemInfo> items) {
		Iterator<ItemInfo> i = this.items.iterator();
		while (i.hasNext()) {
			ItemInfo item = i.next();
			if (item instanceof FolderInfo) {
				FolderInfo fi = (FolderInfo) item;
				ArrayList<AppInfo2> fa = fi.getContents();
				ArrayList<AppInfo2> selected = new ArrayList<AppInfo2>();
				for (AppInfo2 app : fa) {
					if (app.placeholder) {
						selected.add(app);
					}
				}
				for (AppInfo2 app : selected) {
					fi.remove(app);
				}
			}
			if (item.placeholder) {
				i.remove();
			}
		}

		Iterator<AppInfo2> j = apps.iterator();
		while (j.hasNext()) {
			if (j.next().placeholder) {
				j.remove();
			}
		}
	}

	void clearVisibilityMap(boolean sync) {
		// 清空map
		this.visibilityMap.clear();
	}

	boolean isItemEditable() {
		return true;
	}

	/**
	 * Draws the pages in view over the default drawing. On newer platforms pages are drawn from
	 * right to left inside a clip of the visible area, and with loop scrolling the page wrapping
	 * round is drawn when only the first or only the last page is in view. On older ones each page
	 * is shifted by its overscroll offset, and the wrapping page is shifted by the width of the
	 * whole strip: 3 pages 720 wide with no spacing give 2160.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		final int cc = getChildCount();
		if (cc > 0) {
			getVisiblePages(tempVisiblePagesRange);
			int leftScreen = tempVisiblePagesRange[0];
			int rightScreen = tempVisiblePagesRange[1];
			if (leftScreen != -1 && rightScreen != -1) {
				long drawingTime = getDrawingTime();
				if (LauncherApplication.isIceCreamSandwichOrLater()) {
					canvas.save();
					canvas.clipRect(getScrollX(), getScrollY(), getScrollX()
							+ getRight() - getLeft(), getScrollY() + getBottom()
							- getTop());
					for (int i = rightScreen; i >= leftScreen; i--) {
						drawChild(canvas, getPageAt(i), drawingTime);
					}
					if (LauncherConfig.loopScrollEnabled && cc > 1) {
						boolean atEnd = leftScreen == 0 && rightScreen == 0;
						boolean atStart = leftScreen == cc - 1
								&& rightScreen == cc - 1;
						if (atEnd) {
							View view = getPageAt(cc - 1);
							drawChild(canvas, view, drawingTime);
						} else if (atStart) {
							View view = getPageAt(0);
							drawChild(canvas, view, drawingTime);
						}
					}
					canvas.restore();
				} else {
					for (int i = leftScreen; i <= rightScreen; i++) {
						View v = getPageAt(i);
						float scrollOffset = 0;
						if (v instanceof PagedViewCellLayout) {
							PagedViewCellLayout page = (PagedViewCellLayout) v;
							scrollOffset = page.overScrollOffset;
						}
						canvas.save();
						canvas.translate(scrollOffset, 0);
						drawChild(canvas, v, drawingTime);
						canvas.restore();
					}
					if (LauncherConfig.loopScrollEnabled && cc > 1) {
						boolean atEnd = leftScreen == 0 && rightScreen == 0;
						boolean atStart = leftScreen == cc - 1
								&& rightScreen == cc - 1;
						if (atEnd) {
							View view = getPageAt(cc - 1);
							int scrollX = (view.getMeasuredWidth() + pageSpacing)
									* cc;
							canvas.save();
							canvas.translate(-scrollX, 0);
							drawChild(canvas, view, drawingTime);
							canvas.restore();
						} else if (atStart) {
							View view = getPageAt(0);
							int scrollX = (view.getMeasuredWidth() + pageSpacing)
									* cc;
							canvas.save();

							canvas.translate(scrollX, 0);
							drawChild(canvas, view, drawingTime);
							canvas.restore();
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces every page view with an empty one set up for the current grid, pageCount of them;
	 * observer registrations are cleared since the old icons are gone.
	 */
	@Override
	public void syncPages() {
		this.tempList.clear();
		ContentChangeObserver.getInstance().clear();
		removeAllViews();
		Context context = getContext();
		for (int i = 0; i < pageCount; i++) {
			PagedViewCellLayout layout = new PagedViewCellLayout(context);
			setupPage(layout);
			addView(layout);
		}
	}

	/**
	 * Carries the dragged item from the given page, where the drag was, onto the current page, and
	 * moves items so the order stays continuous. From a later page the dragged item takes the
	 * current page's last cell: with 20 cells per page, current page 1, from page 2 at cell 5,
	 * item 45 moves to index 39, items 39 to 44 move up one, and page 2 is filled again to show
	 * the item pushed onto it.
	 */
	public void shiftPage(int page) {
		if (page == currentPage) {
			return;
		}
		int cpp = this.cellCountX * this.cellCountY;
		PagedViewCellLayout oldPageLayout =
				(PagedViewCellLayout) this.getPageAt(this.currentPage);
		ChildrenLayout pageChildren = oldPageLayout.getChildrenLayout();
		int currentPageStartIndex = this.currentPage * cpp;
		int target = page - this.currentPage;
		PagedViewCellLayout.LayoutParams flp =
				(PagedViewCellLayout.LayoutParams) dragView.getLayoutParams();
		if (page > this.currentPage) {
			int realIndex = insertIndex + (target + this.currentPage) * cpp;
			// The last child leaves this page, and the dragged view is placed at that child's
			// layout index.
			View childView = pageChildren.getChildAt(cpp - 1);
			PagedViewCellLayout.LayoutParams lp =
					(PagedViewCellLayout.LayoutParams) childView.getLayoutParams();
			pageChildren.removeView(childView);

			flp.cellX = flp.index % this.cellCountX;
			flp.cellY = flp.index / this.cellCountX;
			ChildrenLayout previousParent = (ChildrenLayout) dragView.getParent();
			if (previousParent != null) {
				previousParent.removeView(dragView);
			}
			pageChildren.addView(dragView, lp.index, lp);

			insertIndex = cpp - 1;

			ItemInfo inf = items.get(realIndex);
			items.remove(realIndex);
			items.add(cpp + currentPageStartIndex - 1, inf);
			this.reindexItemPositions();
			updateRightNeighbor(this.currentPage);
		} else if (page < currentPage) {
			int realIndex = insertIndex + (target + this.currentPage) * cpp;
			View childView = pageChildren.getChildAt(0);
			PagedViewCellLayout.LayoutParams lp =
					(PagedViewCellLayout.LayoutParams) childView.getLayoutParams();
			pageChildren.removeView(childView);

			flp.cellX = flp.index % this.cellCountX;
			flp.cellY = flp.index / this.cellCountX;
			ChildrenLayout previousParent = (ChildrenLayout) dragView.getParent();
			if (previousParent != null) {
				previousParent.removeView(dragView);
			}
			pageChildren.addView(dragView, lp.index, lp);

			insertIndex = 0;

			ItemInfo inf = items.get(realIndex);
			items.remove(realIndex);
			items.add(currentPageStartIndex, inf);

			this.reindexItemPositions();
			updateLeftNeighbor(this.currentPage);
		}
		this.snapDirection = SNAP_NONE;
		LauncherConfig.listSortType = 4;
		// The new order is saved when the drag ends.
		this.setCanSaveData(true);
	}

	/**
	 * Redraws the views of the given items, but only on the pages in the associated range around
	 * the current page.
	 */
	public void invalidateItems(ArrayList<ItemInfo> items) {
		int start = getAssociatedLowerPageBound(currentPage);
		int end = getAssociatedUpperPageBound(currentPage);
		for (int i = start; i <= end; i++) {
			PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(i);
			for (ItemInfo info : items) {
				View c = layout.findViewWithTag(info);
				if (c != null) {
					c.invalidate();
				}
			}
		}
	}

	/**
	 * Ends a visibility edit: with save, each item whose flag differs from the recorded one is
	 * written; without, the recorded flags are restored. Items whose visible flag is then false
	 * leave the grid, folders still shown are refreshed, and the removed placeholders are put back
	 * at their positions. The whole order is saved when any record changed; otherwise positions
	 * are only renumbered.
	 */
	public void commitVisibility(boolean save) {
		boolean savable = false;
		if (save) {
			for (ItemInfo item : visibilityMap.keySet()) {
				boolean oldVisibility = visibilityMap.get(item);
				if (item.visible != oldVisibility) {
					AppsDataManager.getInstance(context).updateItemRecord(item);
					savable = true;
				}
			}
		} else {
			for (ItemInfo item : visibilityMap.keySet()) {
				item.visible = visibilityMap.get(item);
			}
		}

		int len = items.size();
		int i = 0;
		// len is lowered on each removal and i is not advanced, so the item that moved into slot i
		// is checked too.
		while (i < len) {
			ItemInfo app = items.get(i);
			if (!app.visible) {
				items.remove(i);
				len--;
			} else {
				if (app instanceof FolderInfo) {
					// refresh folder.
					FolderInfo folder = (FolderInfo) app;
					folder.refresh();
				}
				i++;
			}
		}

		for (Object app : hiddenItems) {
			AppInfo2 hiddenApp = (AppInfo2) app;
			// A placeholder whose position lies past the list's length is appended; otherwise it
			// is inserted at that position.
			if (hiddenApp.position > len) {
				items.add(hiddenApp);
			} else {
				items.add(hiddenApp.position, hiddenApp);
			}
		}
		hiddenItems.clear();

		if (savable) {
			saveItemsToDb();
		} else {
			reindexItemPositions();
		}
	}

	@Override
	public boolean acceptDrop(DragSource dragSource, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// Only drags from this view or from a UserFolder are accepted.
		return dragSource == this || dragSource instanceof UserFolder;
	}

	@Override
	public void onPageBeginMoving() {
		super.onPageBeginMoving();
		showScrollIndicator(false);
	}

	/**
	 * Closes the gap at cell x: the cells after it each move one cell back. With 8 children and x
	 * = 3, views 4 to 7 move to cells 3 to 6.
	 */
	public void moveDragItemTo(int x) {
		shiftViews(x, getCurrentPageAppCount());
		startReorderAnimation();
	}

	public View getPageItemAt(int i) {
		return (((PagedViewCellLayout) getPageAt(getCurrentPage())).getChildOnPageAt(i));
	}

	@Override
	public void onPageEndMoving() {
		super.onPageEndMoving();
		hideScrollIndicator(false);
	}

	public int getAppCountOneLine() {
		return cellCountX;
	}

	public ArrayList<AppInfo2> getApps() {
		return apps;
	}

	@Override
	public int getCurrentPage() {
		return currentPage;
	}

	public int getCurrentPageAppCount() {
		return ((PagedViewCellLayout) getPageAt(getCurrentPage())).getPageChildCount();
	}

	public ChildrenLayout getCurrentPageChildLayout() {
		return ((PagedViewCellLayout) getPageAt(getCurrentPage())).getChildrenLayout();
	}

	public View getDragView() {
		return this.dragView;
	}

	public ArrayList<FolderInfo> getFolders() {
		return folders;
	}

	/**
	 * Cell index 0 to 3 of the dialog matches sort types 0 to 3; with any other type, such as 4
	 * after a drag, no entry is checked.
	 */
	public SortDialog getIconSortDialog() {
		int iconSortIndex = -1;
		if (LauncherConfig.listSortType == 0) {
			iconSortIndex = 0;
		} else if (LauncherConfig.listSortType == 1) {
			iconSortIndex = 1;
		} else if (LauncherConfig.listSortType == 2) {
			iconSortIndex = 2;
		} else if (LauncherConfig.listSortType == 3) {
			iconSortIndex = 3;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		String[] iconSortItems = getResources().getStringArray(R.array.icon_sort_list_grid);
		return new AlertDialogBuilder(getContext())
				.setTitle(R.string.menu_icon_sort)
				.setSingleChoiceItems(
						iconSortItems,
						iconSortIndex,
						new SortChoiceListener(this, sp)
						)
				.setNegativeButton(R.string.cancel,
						new CancelClickListener(this))
				.create();
	}

	protected int getItemLyout() {
		return R.layout.application_boxed;
	}

	public ArrayList<ItemInfo> getItems() {
		return items;
	}

	public int getPageContentWidth() {
		return contentWidth;
	}

	/**
	 * Looked up in the parent on first use and kept; while it is not found the field stays null
	 * and the next call looks again.
	 */
	public AllAppsIndicator getScrollingIndicator() {
		if (scrollIndicator == null) {
			ViewGroup gm = (ViewGroup) getParent();
			AllAppsIndicator indicator = (AllAppsIndicator) gm
					.findViewById(R.id.paged_view_indicator);
			scrollIndicator = indicator;
		}
		return scrollIndicator;
	}

	public int getSnapDir() {
		return snapDirection;
	}

	@Override
	public void onFlingStart() {
		super.onFlingStart();
	}

	/**
	 * Only during a drag, and only for BubbleTextView cells: the bubble moves from the old hover
	 * icon to the new one. hoverView keeps the previous hover when the cell at that index is not
	 * such a view.
	 */
	void updateHoverTarget(int index) {
		if (dragging) {
			View cell = findChildAtPosition(index);
			if (cell instanceof BubbleTextView) {
				currentHover = cell;
				if (lastHover != currentHover) {
					if (lastHover != null) {
						((BubbleTextView) lastHover).hideBubble();
					}
					((BubbleTextView) currentHover).showBubble();
					lastHover = currentHover;
				}
			}
			hoverView = currentHover;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		pendingPage = -1;
		snapDirection = SNAP_NONE;
	}

	public void clearAllItems() {
		apps.clear();
		folders.clear();
		items.clear();
	}

	/**
	 * Removes items not in the container -1000 and numbers the rest from 0, then appends each
	 * visible app in that container that the grid is missing, at the end.
	 */
	public void reindexItems() {
		int len = items.size();
		int index = 0;
		while (index < len) {
			ItemInfo info = items.get(index);
			if (info.container != -1000L) {
				items.remove(items.get(index));
				len--;
			} else {
				info.position = index;
				index++;
			}
		}

		int i = 0;
		len = apps.size();
		while (i < len) {
			ItemInfo info = apps.get(i);
			if (info.container == -1000L && !items.contains(info) && info.visible) {
				info.position = items.size();
				items.add(info);
			}
			i++;
		}
	}

	/**
	 * Makes every position equal its index in items, for example after items were inserted or
	 * removed.
	 */
	public void reindexItemPositions() {
		int len = items.size();
		for (int index = 0; index < len; index++) {
			ItemInfo info = items.get(index);
			info.position = index;
		}
	}

	@Override
	public boolean isLoopScrollEnabled() {
		return true;
	}

	@Override
	public void scrollLeft() {
		// Ignored while a scroll is still running. The snap direction is recorded only if a page
		// exists that way, and onDragOver ignores moves while it is set.
		if (scroller.isFinished()) {
			if (this.currentPage > 0) {
				snapDirection = SNAP_PREV;
			}
			super.scrollLeft();
		}
	}

	@Override
	public void scrollRight() {
		if (scroller.isFinished()) {
			if (currentPage < getChildCount() - 1) {
				snapDirection = SNAP_NEXT;
			}
			super.scrollRight();
		}
	}

	@Override
	public void onClick(View view) {
		// A click that did not toggle visibility is passed to the callbacks with the item info.
		if (!toggleItemSelected(view)) {
			callbacks.onItemClicked(view, view.getTag());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// On the first layout that has items, the cells are counted and the pages built from the
		// size this layout gives.
		if (!this.isDataReady()) {
			if (hasItems()) {
				setDataIsReady();
				this.measureCells(right - left,
						bottom - top);
				// The pages filled above are measured before they are laid out.
				measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onLongClick(View v) {
		// In display mode 1, long clicks are not taken, so no drag can start while hiding items.
		if (LauncherConfig.displayMode == 1) {
			return false;
		} else {
			return super.onLongClick(v);
		}
	}

	public int getCellsPerPage() {
		return cellCountX * cellCountY;
	}

	/**
	 * Busy while a reorder animation is started or running, or while a cell is picked as a folder
	 * target.
	 */
	public boolean isBusy() {
		return ((reorderAnimator != null) && (reorderAnimator.isStarted() || reorderAnimator.isRunning()))
				|| pendingFolderPos != -1;
	}

	@Override
	public boolean isFlingToDeleteEnabled() {
		return false;
	}

	void clearHoverState() {
		if (lastHover != null) {
			((BubbleTextView) lastHover).hideBubble();
		}
		hoverView = null;
		lastHover = null;
	}

	/**
	 * Writes the static flag, so the change is seen by every instance.
	 */
	public void setCanSaveData(boolean canSaveDat) {
		canSaveData = canSaveDat;
	}

	@Override
	public void setCurrentPage(int currentPage) {
		int oldPage = this.currentPage;
		super.setCurrentPage(currentPage);
		if (oldPage == this.currentPage) {
		}
	}

	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	public void setDragView(View view) {
		this.dragView = view;
	}

	/**
	 * Without the database path, items is rebuilt only when it is empty: visible apps in the
	 * container -1000 and visible folders are taken and sorted. Sort types 0 to 2 are saved
	 * through commitSaveData, type 3 is saved directly, and any other type is sorted with
	 * AppComparator and not saved.
	 */
	public void setItemsList(boolean fromDb) {
		synchronized (syncLock) {
			if (fromDb) {
				this.rebuildItems();

			} else {
				if (items.size() <= 0) {
					items.clear();

					int count = apps.size();
					for (int i = 0; i < count; i++) {
						AppInfo2 app = apps.get(i);
						if (app.container == -1000L && app.visible) {
							items.add(app);
						}
					}

					for (int i = 0; i < folders.size(); i++) {
						FolderInfo folder = folders.get(i);
						if (folder.visible) {
							items.add(folder);
						}
					}

					if (LauncherConfig.listSortType == 0) {
						Collections.sort(items, AppsDataManager
								.getAppNameComparator(context.getApplicationContext()
										.getPackageManager()));
						this.setCanSaveData(true);
						this.commitSaveData();
					} else if (LauncherConfig.listSortType == 1) {
						Collections.sort(items, AppsDataManager.TIME_COMPARATOR);
						this.setCanSaveData(true);
						this.commitSaveData();
					} else if (LauncherConfig.listSortType == 2) {
						Collections.sort(items, AppsDataManager.USAGE_COMPARATOR);
						this.setCanSaveData(true);
						this.commitSaveData();
					} else if (LauncherConfig.listSortType == 3) {
						Collections.sort(items, AppsDataManager.presetComparator);
						this.saveItemsToDb();
					} else {
						Collections.sort(items, new AppComparator());
					}

				}
			}

		}
	}

	public void setLoopScroll(boolean loop) {
		this.loopScroll = loop;
	}

	public void setViewManager(ViewManager viewManager) {
		this.viewManager = viewManager;
	}

	public void setup(AppListCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public boolean isDropEnabled() {
		// Drops are taken only while both this view and its parent are visible.
		return this.getVisibility() == View.VISIBLE
				&& ((View) this.getParent())
						.getVisibility() == View.VISIBLE;
	}

	public void commitSaveData() {
		// Writes the order only when it is marked changed, then clears the mark so repeated calls
		// save once.
		if (AppsCustomizePagedView.canSaveData) {
			this.saveItemsToDb();
			AppsCustomizePagedView.canSaveData = false;
		}
	}

	/**
	 * Saves the current order of items as it stands, without checking the flag.
	 */
	public void saveItemsToDb() {
		AppsDataManager.getInstance(context).saveItemOrder(items);
	}

	/**
	 * Only marks the request; commitDrag acts on it at the next reorder commit.
	 */
	public void requestRelayout() {
		this.needsRelayout = true;
	}


	/**
	 * Takes a folder off the grid: its apps go back to the top level after the last item, the
	 * folder row is deleted, and the pages are built again.
	 */
	void removeFolder(FolderInfo folder) {
		items.remove(folder);
		folders.remove(folder);
		for (AppInfo2 app : folder.getContents()) {
			app.container = -1000L;
			if (app.visible && !items.contains(app)) {
				items.add(app);
			}
		}
		reindexItemPositions();
		AppsDataManager.getInstance(context).deleteFolder(folder);
		setCanSaveData(true);
		commitSaveData();
		updatePageCount();
		invalidatePageData(getCurrentPageByUpdate(), false);
	}

	/**
	 * The pages next to the current one are filled again, or all pages when their number changed;
	 * the new order is saved.
	 */
	final void reloadAfterDrop() {
		if (getChildCount() != pageCount) {
			invalidatePageData(getCurrentPageByUpdate(), false);
		} else {
			resetNeighborStates(getCurrentPage());
		}
		commitSaveData();
	}

	/** Depth curve of the page stack: progress x becomes 1 - f / (f + x), scaled to reach 1 at 1. */
	static class PageInterpolator implements TimeInterpolator {
		private final float focalLength;

		PageInterpolator(AppsCustomizePagedView view, float focalLength) {
			this.focalLength = focalLength;
		}

		@Override
		public float getInterpolation(float input) {
			// Input 0 gives 0, input 1 gives 1, and input 0.5 with focal length 0.5 gives (1 -
			// 0.5) / (1 - 0.5 / 1.5) = 0.75.
			return (1.0f - focalLength / (focalLength + input))
					/ (1.0f - focalLength / (focalLength + 1.0f));
		}
	}

	/** Each frame moves the shifting views from their old cell toward their target cell. */
	static class ReorderUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		private final AppsCustomizePagedView view;

		ReorderUpdateListener(AppsCustomizePagedView view) {
			this.view = view;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float f = animation.getAnimatedFraction();
			for (Object o : view.shiftingViews) {
				View v = (View) o;
				PagedViewCellLayout.LayoutParams lp = (PagedViewCellLayout.LayoutParams) v.getLayoutParams();
				// Straight-line slide: oldX 0, targetX 100 and fraction 0.25 give x = 25.
				lp.x = (int) (lp.oldX + (lp.targetX - lp.oldX) * f);
				lp.y = (int) (lp.oldY + (lp.targetY - lp.oldY) * f);
			}
			// A layout request is what moves the views on screen, since only their layout
			// parameters changed.
			view.getCurrentPageChildLayout().requestLayout();
		}
	}

	/** The reorder has run (or was stopped): the moves are applied to the list and the cells. */
	static class ReorderEndListener extends AnimatorListenerAdapter {
		private final AppsCustomizePagedView view;

		ReorderEndListener(AppsCustomizePagedView view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			view.commitDrag();
		}
	}

	/** After an app from a folder took a cell. */
	static class PostDropRunnable implements Runnable {
		private final AppsCustomizePagedView view;

		PostDropRunnable(AppsCustomizePagedView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.reloadAfterDrop();
		}
	}

	/** After an item left the page and the others closed the gap. */
	static class PostRemoveRunnable implements Runnable {
		private final AppsCustomizePagedView view;

		PostRemoveRunnable(AppsCustomizePagedView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.reloadAfterDrop();
		}
	}

	/** Runs the folder removal that was put off while a reorder was running. */
	static class RemoveFolderRunnable implements Runnable {
		private final AppsCustomizePagedView view;
		private final FolderInfo info;

		RemoveFolderRunnable(AppsCustomizePagedView view, FolderInfo info) {
			this.view = view;
			this.info = info;
		}

		@Override
		public void run() {
			view.removeFolder(info);
		}
	}

	/** The dragged app joins the hovered icon; the other cells then close its gap. */
	static class FolderDropRunnable implements Runnable {
		private final AppsCustomizePagedView view;

		FolderDropRunnable(AppsCustomizePagedView view) {
			this.view = view;
		}

		@Override
		public void run() {
			// The hover is cleared before the merge, and nothing happens if the hover or the drag
			// view went away meanwhile.
			View target = view.hoverView;
			view.clearHoverState();
			if (target != null && view.getDragView() != null) {
				// Delete-drop mode tells commitDrag that the app left items and the remaining
				// cells close the gap.
				view.setDragMode(DRAG_DELETE_DROP);
				view.mergeIntoFolder(target);
			}
		}
	}

	/** The pointer rested on an icon: it shows the folder bubble and may take the drop. */
	static class HoverPageRunnable implements Runnable {
		private final AppsCustomizePagedView view;
		private final int index;

		HoverPageRunnable(AppsCustomizePagedView view, int index) {
			this.view = view;
			this.index = index;
		}

		@Override
		public void run() {
			// Marking the cell makes isBusy true, which holds back any pending InsertRunnable.
			view.pendingFolderPos = index;
			view.updateHoverTarget(index);
		}
	}

	/** The pointer stayed on a cell: the items shift so the dragged one takes it. */
	static class InsertRunnable implements Runnable {
		private final AppsCustomizePagedView view;
		private final int index;

		InsertRunnable(AppsCustomizePagedView view, int index) {
			this.view = view;
			this.index = index;
		}

		@Override
		public void run() {
			// Nothing happens when the drag ended, the item already sits in that cell, or a
			// reorder or folder hover is in progress.
			if (view.dragView == null || view.insertIndex == index || view.isBusy()) {
				return;
			}
			view.shiftViews(view.insertIndex, index);
			view.insertIndex = index;
			view.startReorderAnimation();
		}
	}

	/** Each frame fades the label, the decoration and the icon of a hidden or shown app. */
	static class ColorFadeListener implements ValueAnimator.AnimatorUpdateListener {
		private final BubbleTextView icon;

		ColorFadeListener(AppsCustomizePagedView view, BubbleTextView icon, ItemInfo item) {
			this.icon = icon;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The animated value goes from 0.3 to 1 or back, so the alpha runs between 76 and 255.
			int alpha = (int) ((Float) animation.getAnimatedValue() * 255);
			icon.setTextColor(Color.argb(alpha, 0xff, 0xff, 0xff));
			icon.getDecorateAction().setAlpha(alpha);
			((AlphaDrawable) icon.getCompoundDrawables()[1]).setIconAlpha(alpha);
			icon.invalidate();
		}
	}

	/** At the end of the fade the icon keeps its final alpha and is marked hidden or not. */
	static class IconAlphaListener extends AnimatorListenerAdapter {
		private final BubbleTextView icon;
		private final AlphaDrawable drawable;

		IconAlphaListener(AppsCustomizePagedView view, BubbleTextView icon, AlphaDrawable drawable) {
			this.icon = icon;
			this.drawable = drawable;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			boolean visible = ((ItemInfo) icon.getTag()).visible;
			// Fixes the icon at full alpha or 0x4c, matching the item's flag.
			drawable.setIconAlpha(visible ? 0xff : 0x4c);
			icon.setHide(!visible);
			icon.invalidate();
		}
	}

	/** A grid order was picked: it is kept and the grid is sorted by it. */
	static class SortChoiceListener implements DialogInterface.OnClickListener {
		private final AppsCustomizePagedView view;
		private final SharedPreferences prefs;

		SortChoiceListener(AppsCustomizePagedView view, SharedPreferences prefs) {
			this.view = view;
			this.prefs = prefs;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Choosing the current order does nothing. Otherwise the choice is stored under "SORT"
			// and items is emptied, since setItemsList rebuilds only an empty list, then the pages
			// are reset and refilled.
			if (which == LauncherConfig.listSortType) {
				return;
			}
			LauncherConfig.listSortType = which;
			prefs.edit().putInt("SORT", which).commit();
			view.items.clear();
			view.resetItemStates();
			view.refreshItems(true, false);
		}
	}

	/**
	 * Only closes the dialog; the sort order is left unchanged.
	 */
	static class CancelClickListener implements DialogInterface.OnClickListener {
		CancelClickListener(AppsCustomizePagedView view) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
