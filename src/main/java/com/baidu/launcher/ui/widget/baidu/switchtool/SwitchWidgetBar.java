/*
 * A one-row launcher widget of at most five switch cells, bound to items from the SwitchManager
 * singleton and kept in a map for clicks and unbinding. Its static instanceCount rises on each
 * attach or launch callback, starting the manager at one, and falls on detach or removal, stopping
 * it at zero. This check counts only this class, while SwitchExtBar adds both counts. Attaching
 * registers a layout listener, and the setting button gets its own click listener.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.ui.widget.baidu.WidgetListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SwitchWidgetBar extends LinearLayout
		implements
			WidgetListener,
			CellActionListener {

	public static int instanceCount = 0;

	private HashMap cellItemMap = new HashMap();

	Context context;
	
	private LinearLayout cellHolder;
	private View settingLayout;
	private View settingBtn;

	public SwitchWidgetBar(Context context) {
		super(context);
		this.context = context;
	}

	public SwitchWidgetBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void retain() {
		instanceCount++;

		// set up instance manager
		SwitchManager manager = SwitchManager.getInstance(context);
		// Only the step from zero to one starts the manager; later calls just add to the count.
		if (instanceCount == 1) {
			manager.start();
		}
	}

	// place switch cells
	final void populateCells() {
		DebugLog.trace();

		cellItemMap.clear();
		ArrayList items = SwitchManager.getInstance(context).getItems();
		LayoutInflater inflater = LayoutInflater.from(context);
		int index = 0;
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			SwitchItem item = (SwitchItem) iterator.next();
			SwitchCell cell = (SwitchCell) inflater.inflate(
					R.layout.switchcell, null);
			// Width is the holder's width split over at most five, e.g. 400 px and 6 items gives
			// 80 px each. Holder sizes are zero before layout.
			LayoutParams params = new LayoutParams(cellHolder.getWidth()
					/ Math.min(items.size(), 5), cellHolder.getHeight());
			cellHolder.addView(cell, index, params);
			// Example with 3 items: left, center, right. With more than five items the last item
			// is never placed, so the fifth cell gets the center background.
			if (index == 0) {
				cell.setBackgroundResource(R.drawable.appwidget_button_left);
			} else if (index == items.size() - 1) {
				cell.setBackgroundResource(R.drawable.appwidget_button_right);
			} else {
				cell.setBackgroundResource(R.drawable.appwidget_button_center);
			}

			cell.setUserActionListener(this);
			item.bind(cell);
			cellItemMap.put(cell, item);
			// The post-increment compares the old index, so the loop stops after the cell at index
			// 4, the fifth one.
			if (index ++ >= 4) {
				break;
			}
		}
	}

	private void clearCells() {
		DebugLog.trace();
		for (Iterator iterator = cellItemMap.entrySet().iterator(); iterator
				.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
			SwitchCell switchCell = (SwitchCell) entry.getKey();
			SwitchItem switchItem = (SwitchItem) entry.getValue();
			switchItem.unbind(switchCell);
		}

		cellItemMap.clear();
		cellHolder.removeAllViews();
	}

	@Override
	public void onDetach() {
		clearCells();

		// These are the same steps as onItemRemoved: unbind, then count down, then stop the
		// manager at zero.
		instanceCount--;

		SwitchManager manager = SwitchManager.getInstance(context);
		if (instanceCount == 0) {
			manager.stop();
		}
	}

	@Override
	public void onIntentReceived(Intent intent) {
	}

	@Override
	public void onCellClick(View cell) {
		((SwitchItem) cellItemMap.get(cell)).launch(context);
	}

	@Override
	public void onItemAttached(LauncherItem item) {
		retain();
	}

	@Override
	public void onItemLaunched(LauncherItem item, Intent intent) {
		retain();
	}

	@Override
	public void onItemRemoved(LauncherItem item, boolean rollback) {
		clearCells();

		instanceCount--;

		SwitchManager manager = SwitchManager.getInstance(context);
		if (instanceCount == 0) {
			manager.stop();
		}

	}

	@Override
	public void onPause() {
	}

	@Override
	public boolean onCellLongClick(View cell) {
		return false;
	}

	@Override
	public void onResume() {
	}
	
	public void hideBar() {
		// INVISIBLE keeps the bar's space in the layout, unlike GONE.
		setVisibility(View.INVISIBLE);
	}
	
	public void showBar() {
		setVisibility(View.VISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		DebugLog.trace();
		// A new listener is added on every attach.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new WidgetBarLayoutListener(this));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DebugLog.trace();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		cellHolder = ((LinearLayout) findViewById(R.id.switchHolder));
		settingLayout = findViewById(R.id.settingLayout);
		settingBtn = findViewById(R.id.settingBtn);
		// settingBtn must exist in the layout, or this call throws.
		settingBtn.setOnClickListener(new SettingClickListener(this));

	}
}
