/*
 * Lets the user pick several apps from a paged grid and returns their component names to the
 * caller. The caller may cap the count with the max_count extra; without it, the cap becomes the
 * number of loaded items once loading completes. Item taps arrive directly or through onItemClick,
 * flip the item's selected flag and keep selectedCount and the "(n/max)" title in step. OK returns
 * RESULT_OK with the selection, and Cancel returns RESULT_CANCELED.
 */
package com.baidu.launcher.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.ui.common.SelectAppItem;
import com.baidu.launcher.ui.common.SelectAppListener;
import com.baidu.launcher.ui.common.SelectAppPagedView;
import com.baidu.launcher.ui.common.SelectAppTextView;
import com.baidu.launcher.ui.homeview.Indicator;

import java.util.ArrayList;

public class SelectAppMultiChoise extends Activity implements View.OnClickListener, SelectAppListener {
	/** 指定该进入时允许的最大选择个数 */
	private int maxCount = -1;
	
	/** 用户已选择的个数 */
	private int selectedCount = 0;

	private TextView countText = null;

	private String titleText = null;
	
	private Toast toast = null;

	private SelectAppPagedView pagedView = null;
	
	/** 格式化标题文字content */
	private String formatTitle(String content) {
		// For content "Select", 3 selected and a cap of 5, this yields "Select(3/5)".
		StringBuffer newTitleText = new StringBuffer();
		newTitleText.append(content).append("(").append(selectedCount);
		newTitleText.append("/").append(maxCount).append(")");
		return newTitleText.toString();
	}
	
	/** 判断是否达到了指定的最大值 */
	private boolean reachedMaxCount() {
		boolean reachedMax = false;
		
		// Also shows the limit toast as a side effect, reusing one Toast instance so repeated taps
		// update its text instead of creating new toasts. While maxCount is still -1 before
		// loading finishes, 0 >= -1 holds, so every selection is refused.
		if (selectedCount >= maxCount) {
			reachedMax = true;
			if (toast == null) {
				toast = Toast
						.makeText(this, String.format(
								getString(R.string.max_select_count), maxCount),
								Toast.LENGTH_SHORT);
			} else {
				toast.setText(String.format(
						getString(R.string.max_select_count), maxCount));
			}
			toast.show();
		}
		
		return reachedMax;
	}
	
	/** 把用户选择的元素返回给调用者 */
	private void returnSelectedItems() {
		/** 返回用户选择的元素 */
		ArrayList<ComponentName> componentList = new ArrayList<ComponentName>();
		// Walks every item getAllItems returns and keeps the component names of the selected ones
		// in that order. Each item's payload is cast to AppInfo2, so any other type there throws.
		ArrayList<SelectAppItem> items = pagedView.getAllItems();
		int size = items.size();
		for (int i = 0; i < size; ++i) {
			SelectAppItem selectAppItem = items.get(i);
			AppInfo2 appInfo2 = (AppInfo2) selectAppItem.item;
			boolean selected = selectAppItem.selected;
			if (selected) {
				ComponentName componentName = appInfo2.componentName;
				componentList.add(componentName);
			}
		}
		
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("select_items", componentList);
		setResult(RESULT_OK, intent);
	}
	
	/** 更新UI信息 */
	private void updateTitle() {
		countText.setText(formatTitle(titleText));
	}
	
	// SelectAppListener callback
	/** 所有的应用程序都加载完成 */
	@Override
	public void onAllAppsLoaded() {
		// Only a missing cap is replaced. For 20 loaded items and no extra, the title becomes the
		// prefix followed by "(0/20)".
		if (maxCount == -1) maxCount = pagedView.getAllItems().size();
		updateTitle();
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.select_app_ok) { // 点击选中完成按钮
			returnSelectedItems();
			finish();
		} else if (id == R.id.select_app_cancel) { // 点击取消按钮
			setResult(RESULT_CANCELED);
			finish();
		} else if (v instanceof SelectAppTextView) {
			Object tag = v.getTag();
			SelectAppItem item = (SelectAppItem) tag;
			boolean selected = item.selected;
			// Deselecting is always allowed, and selecting is checked against the cap first. With
			// a cap of 5 and 5 already chosen, tapping an unselected item only shows the toast and
			// changes nothing.
			if (selected || !reachedMaxCount()) {
				selected = !selected;
				item.selected = selected;
				((SelectAppTextView) v).setItemSelected(selected);
				
				if (selected) {
					++selectedCount;
				} else {
					--selectedCount;
				}
				
				updateTitle();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_app_multi);
		
		Indicator indicator = (Indicator) findViewById(R.id.select_app_indicator);
		pagedView = (SelectAppPagedView) findViewById(R.id.select_app_view);
		pagedView.setIndicator(indicator);
		pagedView.setContainer(this);
		
		countText = (TextView) findViewById(R.id.select_app_title);
		titleText = getResources().getString(R.string.select_app_title);
		
		findViewById(R.id.select_app_ok).setOnClickListener(this);
		findViewById(R.id.select_app_cancel).setOnClickListener(this);
		
		Intent intent = getIntent();
		maxCount = intent.getIntExtra("max_count", -1);
		
		pagedView.loadApps(null, -1, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releasing and clearing the paged view and cancelling the toast here means a toast still
		// showing is dismissed along with the activity.
		if (pagedView != null) {
			pagedView.release();
			pagedView = null;
		}
		
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	@Override
	public void onItemClick(View view) {
		onClick(view);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		overridePendingTransition(0, R.anim.zoom_out);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		overridePendingTransition(R.anim.zoom_in, 0);
	}
}
