/*
 * Shows memory use as a horizontal bar image with used and free text, and runs a clean-up
 * animation when the one-key button is pressed. Figures come either from the broadcast bundle in
 * onIntentReceived or straight from MemoryManager. state 0 is idle and the display follows the
 * figures. States 1 and 2 are the animation, driven by message 10004 on handler. finishOptimize
 * returns to state 0, shows a result message and posts message 1005 after 5 seconds.
 * onFinishInflate must run first, because it binds the views and memoryManager that every other
 * method uses.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.ui.widget.baidu.WidgetListener;

public class OneKeyWidgetMedium extends LinearLayout implements View.OnClickListener, WidgetListener {

	private TextView tipsText;
	private ImageView memoryBar;
	private TextView remainText;
	private TextView useText;
	private ImageButton onekeyButton;
	private ImageButton advancedButton;
	private View progressLayout;

	/**
	 * 0 is idle, 1 is counting down and 2 is climbing back. onIntentReceived and refreshText
	 * change the display only in state 0.
	 */
	int state = 0;
	private int progressValue = 0;
	/**
	 * Percent per tick; from 72 the count reaches 0 after 18 ticks, and the 19th tick goes
	 * negative, is clamped to 0 and switches to state 2.
	 */
	private int step = 4;
	private StringBuilder textBuilder = new StringBuilder();
	/**
	 * Decoded once, only to supply a minimum bar width; it is recycled and cleared on detach.
	 */
	private Bitmap barBitmap;
	/**
	 * While true, stepAnimation calls finishOptimize when the climb reaches current usage;
	 * startOptimize sets it false.
	 */
	boolean completeOnReach = true;
	/**
	 * Once finishOptimize clears it, refreshText stops writing the percent into tipsText, so the
	 * result message stays visible.
	 */
	boolean showPercent = true;

	int usedMemory;
	int freeMemory;

	MemoryManager memoryManager;
	private Context context;

	public Handler handler = new MediumHandler(this);

	public OneKeyWidgetMedium(Context context) {
		super(context);
		this.context = context;
	}

	public OneKeyWidgetMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public OneKeyWidgetMedium(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Picks the drawable by the same 80 and 90 thresholds as CircleProgressBar. The width is a
	 * share of progressLayout's measured width, with the bitmap width as a floor; for example, a
	 * 400 px layout at 30 gives 120 px, raised to 150 px if the bitmap is 150 px wide. Before the
	 * layout is measured, w is 0 and the floor applies.
	 */
	private void updateBar(int progress) {

		if (barBitmap == null) {
			barBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_1);
		}

		if (progress < 80) {
			memoryBar.setImageResource(R.drawable.progress_1);
		} else if (progress < 90) {
			memoryBar.setImageResource(R.drawable.progress_2);
		} else {
			memoryBar.setImageResource(R.drawable.progress_3);
		}

		final int w = progressLayout.getMeasuredWidth();
		int barWidth = (int) (w * (progress / 100f));
		if (barWidth <= barBitmap.getWidth()) {
			barWidth = barBitmap.getWidth();
		}
		memoryBar.getLayoutParams().width = barWidth;
	}

	private void showUsedPercent(int percent) {
		textBuilder.setLength(0);
		textBuilder.append(context.getString(R.string.Used_memory) + percent + "%");
		tipsText.setText(textBuilder.toString());
	}

	@Override
	public void onDetach() {

	}

	@Override
	public void onIntentReceived(Intent intent) {

		// Same bundle and keys that OptimizationUpdateService broadcasts.
		Bundle b = intent.getBundleExtra("com.baidu.launcher.memoryInfo");
		if (b == null) {
			DebugLog.error("OneKeyWidgetBar", this.getId() + " update bundle == null");
			return;
		}
		usedMemory = b.getInt("com.baidu.launcher.memoryUsedSize");
		freeMemory = b.getInt("com.baidu.launcher.memoryFreeSize");

		// Incoming figures are stored in every state but shown only when idle, so broadcasts do
		// not disturb a running animation.
		if (state == 0) {
			// Integer percent; for example 300 used and 700 free gives 30. The sum must be
			// nonzero.
			updateBar(usedMemory * 100 / (usedMemory + freeMemory));
			refreshText();
		}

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

	/**
	 * Reads the figures from MemoryManager instead of a broadcast, with used taken as total minus
	 * free.
	 */
	final void refreshMemory() {
		freeMemory = (int) memoryManager.getFreeMemory();
		usedMemory = (int) (memoryManager.getTotalMemory() - freeMemory);
		updateBar(usedMemory * 100 / (usedMemory + freeMemory));
		refreshText();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Paired with unregister in onDetachedFromWindow.
		WidgetUpdateRegistry.getInstance().register(context);

		getViewTreeObserver().addOnGlobalLayoutListener(new MediumLayoutListener(this));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.onekeyBtn:
			startOptimize();
			break;
		case R.id.advancedBtn:
			Bundle bundle = new Bundle();
			bundle.putInt("com.baidu.launcher.memoryUsedSize", usedMemory);
			bundle.putInt("com.baidu.launcher.memoryFreeSize", freeMemory);

			Intent i = new Intent(context, PopupActivity.class);
			// Lets the start work even when context is not an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtras(bundle);
			context.startActivity(i);
			break;
		default:
			break;
		}
	}

	private void startOptimize() {
		DebugLog.traceEnter();

		// Drops any queued 1005 so an earlier one cannot fire in the middle of this new action.
		handler.removeMessages(1005);
		// While a clean is already running, only a status text is shown and 1005 is re-posted for
		// 5 seconds later; no second clean starts.
		if (memoryManager.isCleaning()) {
			tipsText.setText(R.string.tips_system_clean_status);
			
			Message msg = handler.obtainMessage();
			msg.what = 1005;
			
			handler.removeMessages(msg.what);
			handler.sendMessageDelayed(msg, 5000);
		} else {
			completeOnReach = false;
			// prepareClean runs before clean, which is given handler; the animation starts only
			// after both calls.
			memoryManager.prepareClean();
			memoryManager.clean(handler);
			startAnimation();
		}

		DebugLog.traceExit();

		// Recorded on every press, including when a clean was already running.
		StatsReporter.recordMediumWidgetClick(getContext());
	}

	/**
	 * First tick comes in 40 ms. The button stays disabled until finishOptimize, and the start
	 * value is the usage from the last known figures.
	 */
	private void startAnimation() {
		Message msg = handler.obtainMessage();
		msg.what = 10004;
		handler.sendMessageDelayed(msg, 40);
		onekeyButton.setEnabled(false);
		remainText.setVisibility(View.INVISIBLE);
		useText.setVisibility(View.INVISIBLE);
		state = 1;
		progressValue = usedMemory * 100 / (freeMemory + usedMemory);
	}

	private void finishOptimize() {

		// Cancels pending ticks. state must be 0 before refreshText, which otherwise returns at
		// once, and showPercent must be false so the percent does not overwrite the message set
		// below.
		handler.removeMessages(10004);
		remainText.setVisibility(View.VISIBLE);
		useText.setVisibility(View.VISIBLE);
		onekeyButton.setEnabled(true);
		state = 0;
		showPercent = false;
		refreshText();
		int cleanedCount = memoryManager.getOptimizedCount();
		textBuilder.setLength(0);
		// Nothing cleaned shows the optimum text; otherwise the count sits between the head and
		// end strings.
		if (cleanedCount == 0) {
			tipsText.setText(R.string.tips_optimum_status);
		} else {
			tipsText.setText(context.getString(R.string.tips_after_opti_head) + cleanedCount
					+ context.getString(R.string.tips_after_opti_end));
		}
		
		Message msg = handler.obtainMessage();
		msg.what = 1005;
		handler.sendMessageDelayed(msg, 5000);
	}

	// State 1 counts the bar down to zero, state 2 climbs back up to the current usage.
	final void stepAnimation() {
		if (1 == state) {
			// Overshooting below zero is clamped and starts the climb in state 2.
			progressValue -= step;
			if (progressValue < 0) {
				progressValue = 0;
				state = 2;
			}
			showUsedPercent(progressValue);
			updateBar(progressValue);
		} else if (2 == state) {
			// The target is re-read every tick so the climb follows memory freed during the clean.
			progressValue += step;

			freeMemory = (int) memoryManager.getFreeMemory();
			usedMemory = (int) (memoryManager.getTotalMemory() - freeMemory);
			int percent = usedMemory * 100 / (freeMemory + usedMemory);

			// Uses >=, so landing exactly on the target also ends the climb; when completeOnReach
			// is false the value stays clamped at current usage.
			if (progressValue >= percent) {
				progressValue = percent;

				if (completeOnReach) {
					finishOptimize();
					return;
				}
			}
			showUsedPercent(progressValue);
			updateBar(progressValue);
		}

	}

	final void refreshText() {
		if (0 != state) {
			return;
		}
		useText.setVisibility(View.VISIBLE);
		useText.setText(usedMemory + "MB");
		remainText.setText(freeMemory + "MB");
		remainText.setVisibility(View.VISIBLE);
		if (showPercent) {
			showUsedPercent(usedMemory * 100 / (freeMemory + usedMemory));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		WidgetUpdateRegistry.getInstance().unregister(context);

		// Cleared so a later updateBar decodes it again.
		if (barBitmap != null) {
			barBitmap.recycle();
			barBitmap = null;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		tipsText = (TextView) findViewById(R.id.tipsTV);
		tipsText.setText(R.string.loading);
		memoryBar = (ImageView) findViewById(R.id.memoryBar);
		memoryBar.setMinimumWidth(200);
		useText = (TextView) findViewById(R.id.useTV);
		useText.setVisibility(View.INVISIBLE);
		remainText = (TextView) findViewById(R.id.remainTV);
		remainText.setVisibility(View.INVISIBLE);

		onekeyButton = (ImageButton) findViewById(R.id.onekeyBtn);
		onekeyButton.setOnClickListener(this);
		advancedButton = (ImageButton) findViewById(R.id.advancedBtn);
		advancedButton.setOnClickListener(this);

		progressLayout = findViewById(R.id.progressLayout);

		// Must be set here; startOptimize, refreshMemory and stepAnimation all call it.
		memoryManager = MemoryManager.getInstance(context);
	}

}
