/*
 * A compact variant that shows used memory as a CircleProgressBar dial with a number, and the
 * whole container is clickable. A click asks MemoryManager to clean and runs the same count-down
 * and climb-back animation through message 10004 on a SmallHandler, then reports the result in a
 * toast. onIntentReceived checks only that the bundle is present and reads the figures from
 * MemoryManager itself. Display updates happen only while state is 0.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.ui.widget.baidu.WidgetListener;

public class OneKeyWidgetSmall extends LinearLayout implements View.OnClickListener, WidgetListener {

	private CircleProgressBar progressBar;
	private TextView progressText;
	private int usedMemory;
	private int freeMemory;

	private View container;

	private MemoryManager memoryManager;

	/**
	 * 0 is idle, 1 is counting down and 2 is climbing back.
	 */
	int state = 0;
	private int displayPercent = 0;
	private int step = 4;

	/**
	 * Usage percent before the clean, compared with the new usage in finishOptimize.
	 */
	private int lastPercent;
	boolean autoFinish = true;

	private Context context;

	public OneKeyWidgetSmall(Context context) {
		super(context);
		this.context = context;
	}

	public OneKeyWidgetSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void updateProgress(int progress) {
		progressBar.setProgress(progress);
	}

	private void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	private void setPercentText(int progress) {
		progressText.setText(String.valueOf(progress));
	}

	@Override
	public void onClick(View v) {
		startOptimize();

		StatsReporter.recordSmallWidgetClick(getContext());
	}

	private void startOptimize() {
		// clean is requested on every click, but beginAnimation returns at once unless state is 0,
		// so a running animation is not restarted.
		memoryManager.clean(handler);
		beginAnimation();
	}

	private void beginAnimation() {
		if (state != 0) {
			return;
		}
		lastPercent = usedMemory * 100 / (usedMemory + freeMemory);

		// Removing any pending tick first keeps a single tick chain.
		handler.removeMessages(10004);
		Message msg = handler.obtainMessage(10004);
		handler.sendMessageDelayed(msg, 40);
		// Clicks stay disabled until finishOptimize.
		container.setClickable(false);
		autoFinish = false;
		state = 1;
		displayPercent = usedMemory * 100 / (freeMemory + usedMemory);
	}

	private void finishOptimize() {
		handler.removeMessages(10004);
		container.setClickable(true);
		state = 0;
		int cleanedCount = memoryManager.getOptimizedCount();
		int percent = usedMemory * 100 / (usedMemory + freeMemory);

		// A toast reports the optimum when nothing was cleaned or the usage percent did not
		// change, for example 64 before and after.
		if (cleanedCount == 0 || lastPercent == percent) {
			showToast(context.getString(R.string.tips_optimum_status));
		} else {
			showToast(context.getString(R.string.tips_after_opti_head) + cleanedCount
					+ context.getString(R.string.tips_after_opti_end));
		}

	}

	// State 1 counts the dial down to zero, state 2 climbs back up to the current usage.
	final void stepAnimation() {
		if (state == 1) {
			displayPercent -= step;
			if (displayPercent < 0) {
				displayPercent = 0;
				state = 2;
			}
			setPercentText(displayPercent);
			updateProgress(displayPercent);
		} else if (state == 2) {
			displayPercent += step;

			freeMemory = (int) memoryManager.getFreeMemory();
			usedMemory = (int) (memoryManager.getTotalMemory() - freeMemory);
			int percent = usedMemory * 100 / (usedMemory + freeMemory);

			// Strictly greater, unlike the medium widget. With a target of 60, a value of 60 does
			// not finish; the next tick gives 64, which is clamped to 60 and then finishes if
			// autoFinish is set.
			if (displayPercent > percent) {
				displayPercent = percent;
				if (autoFinish) {
					finishOptimize();
					return;
				}
			}

			setPercentText(displayPercent);
			updateProgress(displayPercent);
		}
	}

	private Handler handler = new SmallHandler(this);

	/**
	 * Skipped during the animation so it cannot jump the dial.
	 */
	private void refreshMemory() {
		if (state != 0) {
			return;
		}
		freeMemory = (int) memoryManager.getFreeMemory();
		usedMemory = (int) (memoryManager.getTotalMemory() - freeMemory);
		int percent = usedMemory * 100 / (usedMemory + freeMemory);

		setPercentText(percent);
		updateProgress(percent);
	}

	@Override
	public void onDetach() {

	}

	@Override
	public void onIntentReceived(Intent intent) {

		// The bundle's values are not used; its presence only triggers a fresh read from
		// MemoryManager.
		if (intent.getBundleExtra("com.baidu.launcher.memoryInfo") == null) {
			DebugLog.error("OneKeyWidgetSmall", this.getId() + " update bundle == null");
			return;
		}

		refreshMemory();
	}

	@Override
	public void onItemAttached(LauncherItem item) {

	}

	@Override
	public void onItemLaunched(LauncherItem item, Intent intent) {

	}

	@Override
	public void onItemRemoved(LauncherItem item, boolean rollback) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		WidgetUpdateRegistry.getInstance().register(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		WidgetUpdateRegistry.getInstance().unregister(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		container = findViewById(R.id.container);
		container.setOnClickListener(this);
		progressText = (TextView) findViewById(R.id.progressText);
		progressBar = (CircleProgressBar) findViewById(R.id.progressBar);

		memoryManager = MemoryManager.getInstance(context);

		// Gives the dial and text an initial value as soon as the views are bound.
		refreshMemory();
	}
}
