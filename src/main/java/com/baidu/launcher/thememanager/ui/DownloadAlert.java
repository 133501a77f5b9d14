/*
 * Shows a dialog-styled screen that tracks one download's progress. A Hide button just closes it,
 * and a Cancel button cancels the download. onCreate reads the download id, title and starting
 * progress from the intent, then builds the alert through the base AlertActivity's params and
 * controller. It also registers a receiver for progress and completion broadcasts, which is given
 * the handler and the download id. updateProgress draws a percentage and closes the screen at 100;
 * the receiver stays registered until onDestroy.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.download.core.DownloadManager;
import com.baidu.launcher.thememanager.download.DownloadHelper;
import com.baidu.launcher.ui.common.AlertActivity;
import com.baidu.launcher.ui.common.AlertParams;

public class DownloadAlert extends AlertActivity implements
		DialogInterface.OnClickListener {
	private TextView messageView;
	private ProgressBar progressBar;
	private long downloadId;
	private String title;
	/**
	 * The starting percentage from the intent, default 0; onResume draws it.
	 */
	int progress = 0;
	private Handler handler = new DownloadAlertHandler(this);
	DownloadAlertReceiver progressReceiver;
	
	/**
	 * Sets the bar and the label to the rate. For example, 42 shows " 42%", and exactly 100
	 * finishes the activity.
	 */
	final void updateProgress(int rate) {
		this.progressBar.setProgress(rate);
		this.messageView.setText(" " + rate + "%");
		if (100 == rate)
			finish();
	}
	
	/**
	 * title must already be set, since the heading text includes it. The message and bar views are
	 * kept for updateProgress.
	 */
	private View createProgressView() {
		View progress = this.getLayoutInflater().inflate(
				R.layout.progress_dialog, null);
		((TextView) progress.findViewById(R.id.downloading)).setText(this
				.getString(R.string.downloading_theme, new Object[] { "" })
				+ ":" + this.title);
		this.messageView = ((TextView) progress.findViewById(R.id.message));
		this.progressBar = ((ProgressBar) progress
				.findViewById(R.id.progress));
		return progress;
	}
	
	/**
	 * Must run before setupController, which applies these params to the controller.
	 */
	private void configureAlert() {
		AlertParams ap = this.alertParams;
		ap.view = this.createProgressView();
		ap.positiveButtonText = this.getString(R.string.hide);
		ap.positiveButtonListener = this;
		ap.negativeButtonText = this.getString(R.string.cancel_download);
		ap.negativeButtonListener = this;
		ap.title = this.getString(R.string.download);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than "hide" cancels the download
		if (which != DialogInterface.BUTTON_POSITIVE) {
			// After DownloadManager cancels it, DownloadHelper records the download state as
			// false; every button then closes the screen.
			DownloadManager.getInstance().cancel(this, this.downloadId);
			DownloadHelper.updateDownloadState(this.getApplicationContext(), this.downloadId,
					false);
		}
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = this.getIntent();
		this.downloadId = i.getLongExtra("extra_id", -1);
		this.title = i.getStringExtra("extra_title");
		this.progress = i.getIntExtra("extra_progress", 0);
		// A download already at 100% or more gets no dialog and the screen finishes at once.
		if (this.progress < 100) {
			this.configureAlert();
			this.setupController();
		} else
			this.finish();
		this.progressReceiver = new DownloadAlertReceiver(handler, downloadId);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.baidu.launcher.download_progress");
		filter.addAction("com.baidu.launcher.download_completed");
		this.registerReceiver(progressReceiver, filter);
	}
	
	/**
	 * Unregisters the receiver registered in onCreate, so broadcasts stop with the screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(progressReceiver);
	}
	
	/**
	 * Redraws the last known progress each time the screen returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.updateProgress(this.progress);
	}
}
