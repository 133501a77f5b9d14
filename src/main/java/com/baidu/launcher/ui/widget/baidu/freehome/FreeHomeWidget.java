/*
 * A free-home widget: a frame of FreeHomeCellView children, each tagged with a FreeHomeCell and
 * placed at ratio positions over a template background. On first placement, onItemLaunched creates
 * and saves cells from a template; on attach, LoadCellsTask runs for the item's id. Tapping an
 * empty cell asks the Launcher to pick apps, and refreshIcons then fills empty cells starting at
 * the tapped one and stores each new intent. While it has cells, the widget listens to
 * AppsDataManager, and it draws the background and places the cells inside an area of
 * width-to-height ratio 0.8, centred in its bounds.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.app.AppSelectionCallback;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.config.BitmapLoader;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.data.AppsDataListener;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.IconCache;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.ui.widget.baidu.WidgetListener;

import java.util.ArrayList;
import java.util.Iterator;

public class FreeHomeWidget extends FrameLayout implements AppSelectionCallback,
				AppsDataListener, WidgetListener {

	/**
	 * The offset and size of the 0.8-ratio area, set in onLayout; draw uses them for the
	 * background and onLayout uses them to place cells.
	 */
	private int offsetX;
	private int offsetY;

	private int layoutWidth;
	private int layoutHeight;

	private Drawable background;

	/**
	 * Index of the child that was last tapped; refreshIcons begins filling empty cells from this
	 * index.
	 */
	private int selectedIndex;

	/**
	 * 1 means edit mode and 0 means normal mode; any value other than 0 makes CellClickListener
	 * ignore taps.
	 */
	int editMode = 0;

	public FreeHomeWidget(Context context) {
		super(context);
		// draw() paints the template background: a layout without a background would skip it.
		setWillNotDraw(false);
	}

	public FreeHomeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public FreeHomeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
	}

	/**
	 * Walks children from index from up to index to, giving each empty cell the next intent,
	 * starting at index start, until size intents are used, and returns the next unused index. An
	 * intent with no cached icon is used up but not assigned, so its cell stays empty. For
	 * example, with start 0, from 2, to 6 and cells 2 and 4 empty, cell 2 gets intent 0, cell 4
	 * gets intent 1, and the method returns 2.
	 */
	private int fillIntents(ArrayList items, int from, int to, int start, int size) {

		int result = start;

		IconCache iconCache = IconCache.getInstance(getContext());
		FreeHomeDbHelper dbHelper = FreeHomeDbHelper.getInstance(getContext());
		for (int i = from; i < to && result < size; i++) {

			ImageView item = (ImageView)getChildAt(i);
			Object tag = item.getTag();
			if (tag instanceof FreeHomeCell) {

				FreeHomeCell cell = (FreeHomeCell)tag;
				if (cell.intent == null) {
					Intent intent = (Intent)items.get(result++);
					Bitmap bitmap = iconCache.getIcon(intent);
					if (bitmap != null) {
						cell.intent = intent;
						item.setImageBitmap(bitmap);

						dbHelper.updateCell(getContext(), cell);
					}
				}
			}
		}

		return result;
	}

	private void onChildSelected(View target) {
		final int childCount = getChildCount();

		// Starts from the number of children and subtracts each cell that already has an intent;
		// the result is passed to pickApps as the number of slots left.
		int unfilledCount = childCount;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child == target) {
				selectedIndex = i;
			}

			Object tag = child.getTag();
			if (tag instanceof FreeHomeCell) {
				FreeHomeCell cell = (FreeHomeCell)tag;
				if (cell.intent != null) {
					unfilledCount--;
				}
			}
		}

		((Launcher) getContext()).pickApps(this, true, unfilledCount);
	}

	/**
	 * Casts every child to FreeHomeCellView; loadItems and onItemLaunched add only that view type.
	 */
	private void setEditMode(boolean edit) {

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			((FreeHomeCellView)getChildAt(i)).setEdit(edit);
		}

		invalidate();
	}

	/**
	 * Builds one view per stored cell, showing the app icon, or the add image when the cell is
	 * empty or the icon is not cached.
	 */
	final void loadItems(ArrayList items) {
		String background = null;

		IconCache iconCache = IconCache.getInstance(getContext());
		OnClickListener listener = new CellClickListener(this);
		for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
			FreeHomeCell cell = (FreeHomeCell)iterator.next();
			FreeHomeCellView item = new FreeHomeCellView(getContext());

			if (cell.intent == null) {
				item.setImageResource(R.drawable.app_add);

			} else {
				Bitmap bitmap = iconCache.getIcon(cell.intent);
				if (bitmap != null) {
					item.setImageBitmap(bitmap);
				} else {
					item.setImageResource(R.drawable.app_add);
				}
			}

			item.setTag(cell);
			item.setOnClickListener(listener);
			// Overwritten on each pass, so the background key of the last cell is the one that
			// gets loaded.
			background = cell.background;
			addView(item);
		}

		if (background != null) {
			this.background = FreeHomeTemplate.loadBackground(getContext(), background);
		}

		// Removed again in onDetach, onItemRemoved and onDetachedFromWindow.
		AppsDataManager.getInstance(getContext()).addListener(this);

		setOnClickListener(listener);
		invalidate();
	}

	@Override
	public void onDetach() {
		AppsDataManager.getInstance(getContext()).removeListener(this);
	}

	@Override
	public void onIntentReceived(Intent intent) {
	}

	@Override
	public void onItemAttached(LauncherItem item) {

		DebugLog.trace();

		// The item id selects which stored cells the background task reads.
		new LoadCellsTask(this).execute(item.id);
	}

	@Override
	public void onItemLaunched(LauncherItem widgetItem, Intent data) {

		DebugLog.trace();

		if (data != null) {
			FreeHomeTemplate template = data.getParcelableExtra("freehome_template");

			if (template == null) {
				DebugLog.error("FreeHomeWidget", "onWidgetAdd: template get from intent shouldn't be null!");
				return;
			}

			FreeHomeDbHelper dbHelper = FreeHomeDbHelper.getInstance(getContext());
			// Cell records are created under this widget's id and saved only after all their views
			// have been added.
			ArrayList cells = dbHelper.createCells(template, widgetItem.id);

			OnClickListener listener = new CellClickListener(this);
			for (int i = 0; i < cells.size(); i++) {

				FreeHomeCell cell = (FreeHomeCell)cells.get(i);
				FreeHomeCellView item = new FreeHomeCellView(getContext());
				item.setImageResource(R.drawable.app_add);
				item.setTag(cell);
				item.setOnClickListener(listener);
				addView(item);
			}

			dbHelper.saveCells(getContext(), cells);

			// Loads the background only when a packaged resource or a downloaded file exists for
			// the key; otherwise the previous drawable stays.
			if (template.isBackgroundAvailable(getContext())) {
				background = FreeHomeTemplate.loadBackground(getContext(), template.background);
			}

			AppsDataManager.getInstance(getContext()).addListener(this);

			setOnClickListener(listener);
			invalidate();

		} else {
			DebugLog.error("FreeHomeWidget", "onWidgetAdd: intent shouldn't be null!");
		}
	}

	@Override
	public void onItemRemoved(LauncherItem widgetItem, boolean rollback) {

		AppsDataManager.getInstance(getContext()).removeListener(this);
		// Stored cells are deleted only when rollback is false.
		if (!rollback) {
			FreeHomeDbHelper dbHelper = FreeHomeDbHelper.getInstance(getContext());
			dbHelper.deleteCells(getContext(), widgetItem.id);
		}
	}

	@Override
	public void refreshIcons(ArrayList updatedItems) {

		if (updatedItems != null) {
			int itemCount = updatedItems.size();
			if (itemCount >= 1) {
				int childCount = getChildCount();

				// Filling wraps around: first from the selected cell to the end, then from the
				// start up to the selected cell if intents remain. For example, with 6 cells,
				// selectedIndex 4 and 3 intents, cells 4 and 5 are tried first, then cells 0 to 3
				// with the intents that are left.
				int filledCount = fillIntents(updatedItems, selectedIndex, childCount, 0, itemCount);
				if (filledCount < itemCount) {
					fillIntents(updatedItems, 0, selectedIndex, filledCount, itemCount);
				}

				invalidate();
			}
		}
	}

	@Override
	public void onItemsChanged(ArrayList updatedItems, int packageState) {
		if (updatedItems != null) {
			// Only package states 1 and 6 are acted on; the update is posted to the view's message
			// queue through PackageStateRunnable.
			if (packageState == 1
				|| packageState == 6) {
				post(new PackageStateRunnable(this, updatedItems));
			}
		}
	}

	public void enterEditMode() {
		// The guard skips repeated calls, so the cells are updated and redrawn only when the mode
		// really changes.
		if (editMode != 1) {
			editMode = 1;
			setEditMode(true);
		}
	}

	public void exitEditMode() {
		if (editMode != 0) {
			editMode = 0;
			setEditMode(false);
		}
	}

	@Override
	public void onItemsAdded(ArrayList widgets, int containerKind) {
	}

	@Override
	public void onItemsRemoved(ArrayList widgets, int containerKind) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	/**
	 * A filled cell starts its app; an empty cell (or the widget itself) asks for apps to fill
	 * the empty cells. Taps are ignored in edit mode.
	 */
	static class CellClickListener implements OnClickListener {
		private final FreeHomeWidget widget;

		CellClickListener(FreeHomeWidget widget) {
			this.widget = widget;
		}

		@Override
		public void onClick(View v) {
			if (widget.editMode != 0) {
				return;
			}
			Object tag = v.getTag();
			if (tag instanceof FreeHomeCell && ((FreeHomeCell) tag).intent != null) {
				// The launch uses a copy of the cell's intent, and the cell itself is also passed
				// to startActivityInNewTask.
				FreeHomeCell cell = (FreeHomeCell) tag;
				((Launcher) widget.getContext()).startActivityInNewTask(new Intent(cell.intent), cell);
			} else {
				widget.onChildSelected(v);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Painted before super.draw so that the cells appear on top; the translation and bounds
		// confine the drawable to the 0.8-ratio area.
		Drawable bg = background;
		if (bg != null) {
			canvas.save();
			canvas.translate(offsetX, offsetY);
			bg.setBounds(0, 0, layoutWidth, layoutHeight);
			bg.draw(canvas);
			canvas.restore();
		}

		super.draw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering here covers a widget that leaves the window without onDetach or
		// onItemRemoved being called.
		AppsDataManager.getInstance(getContext()).removeListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;

		layoutWidth = w;
		layoutHeight = h;

		// The area aims for a width-to-height ratio of 0.8, with tolerance from 0.79 to 0.81. For
		// example, w=400 and h=600 give a ratio of 0.667, so layoutHeight=500 and offsetY=50. For
		// w=h=600, layoutWidth=480 and offsetX=60. The side that is not cut keeps no offset.
		offsetX = offsetY = 0;
		float widthHeightRatio = (float)w / (float)h;
		if (widthHeightRatio < 0.79f) {
			// 背景图片上下裁切
			layoutHeight = (int)(w / 0.8f);
			offsetY = (h - layoutHeight) / 2;

		} else if (widthHeightRatio > 0.81f) {
			// 背景图片左右裁切
			layoutWidth = (int)(h * 0.8f);
			offsetX = (w - layoutWidth) / 2;
		}

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Object tag = child.getTag();
			if (tag instanceof FreeHomeCell) {
				FreeHomeCell cell = (FreeHomeCell)tag;
				// Width is the cell size in dp plus the right padding; a left edge that would push
				// the cell past the area is moved back so the cell ends at the edge. For example,
				// layoutWidth 480, offsetX 60, xRatio 0.9 and width 100 give 492, which is clamped
				// to 440.
				int childWidth = BitmapLoader.dipToPx(getContext(), cell.size) +
					child.getPaddingRight();
				int childLeft = (int)(layoutWidth * cell.xRatio) + offsetX;
				if (childLeft + childWidth > layoutWidth + offsetX) {
					childLeft = layoutWidth + offsetX - childWidth;
				}

				int childHeight = BitmapLoader.dipToPx(getContext(), cell.size) +
					child.getPaddingBottom();
				// Applies the same clamp vertically, using yRatio, the bottom padding,
				// layoutHeight and offsetY.
				int childTop = (int)(layoutHeight * cell.yRatio) + offsetY;
				if (childTop + childHeight > layoutHeight + offsetY) {
					childTop = layoutHeight + offsetY - childHeight;
				}

				child.layout(childLeft, childTop,
							 childLeft + childWidth, childTop + childHeight);
			}
		}
	}
}
