/*
 * A two-row bar of switch cells, one per item from the SwitchManager singleton. Each cell is bound
 * to its item and remembered in a map, so a click can launch the item and detach can unbind it.
 * Attaching raises a shared count that can start the manager and registers a layout listener.
 * Detaching unbinds every cell, lowers the count and stops the manager once no bar of either kind
 * remains.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SwitchExtBar extends LinearLayout implements
		CellActionListener {

	/**
	 * Shared by all attached ext bars and counted separately from SwitchWidgetBar.instanceCount.
	 * An ext bar starts SwitchManager only when no bar of either kind counts, and stops it only
	 * when none is left.
	 */
	public static int instanceCount = 0;

	private Context context;
	private LinearLayout firstHolder;
	private LinearLayout secondHolder;

	private HashMap cellItemMap = new HashMap();

	InitAnimationCallback initAnimationCallback;

	public SwitchExtBar(Context context) {
		super(context);
		this.context = context;
	}

	public SwitchExtBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	// place switch cells
	final void populateCells() {
		// Clearing first limits the map to the cells of this pass; views already in the holders
		// are not removed here.
		cellItemMap.clear();
		ArrayList items = SwitchManager.getInstance(context).getItems();
		LayoutInflater inflater = LayoutInflater.from(context);
		int index = 0;
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			SwitchItem item = (SwitchItem) iterator.next();
			SwitchCell cell = (SwitchCell) inflater.inflate(
					R.layout.switchcell, null);
			// The first four items fill the upper row at positions 0 to 3, and the rest go into
			// the lower row starting from position 0. Both rows take their size from the lower
			// holder; for example, 7 items and a 500 px wide holder give 100 px cells. With no
			// items the loop never runs, so there is no division by zero.
			if (index < 4) {
				LayoutParams params = new LayoutParams(
						secondHolder.getWidth()
								/ Math.min(items.size(), 5),
						secondHolder.getHeight());
				firstHolder.addView(cell, index, params);
			} else {
				LayoutParams params = new LayoutParams(
						secondHolder.getWidth()
								/ Math.min(items.size(), 5),
						secondHolder.getHeight());
				secondHolder.addView(cell, index - 4, params);
			}
			index++;

			cell.setBackgroundResource(R.drawable.appwidget_button_center);
			cell.setTitleVisible(true);
			cell.setUserActionListener(this);
			item.bind(cell);
			cellItemMap.put(cell, item);
		}
	}

	private void clearCells() {
		for (Iterator iterator = cellItemMap.entrySet().iterator(); iterator
				.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
			SwitchCell switchCell = (SwitchCell) entry.getKey();
			SwitchItem switchItem = (SwitchItem) entry.getValue();
			switchItem.unbind(switchCell);
		}

		cellItemMap.clear();

		firstHolder.removeAllViews();
		secondHolder.removeAllViews();
	}

	/**
	 * The cell must be one placed by populateCells, because only those cells get this bar as their
	 * listener.
	 */
	@Override
	public void onCellClick(View cell) {
		((SwitchItem) cellItemMap.get(cell)).launch(context);
	}

	@Override
	public boolean onCellLongClick(View cell) {
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		instanceCount++;

		// set up instance manager
		SwitchManager manager = SwitchManager.getInstance(context);
		if (instanceCount + SwitchWidgetBar.instanceCount == 1) {
			manager.start();
		}

		DebugLog.trace();

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ExtBarLayoutListener(this));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cells are unbound before the count drops, so items release them before the manager may
		// stop.
		clearCells();

		instanceCount--;
		SwitchManager manager = SwitchManager.getInstance(context);
		if (instanceCount + SwitchWidgetBar.instanceCount == 0) {
			manager.stop();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		firstHolder = ((LinearLayout) findViewById(R.id.switchHolder1));
		secondHolder = ((LinearLayout) findViewById(R.id.switchHolder2));
	}

	public void setInitAnimationCallback(InitAnimationCallback cb) {
		initAnimationCallback = cb;
	}
}
