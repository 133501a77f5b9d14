/*
 * Runs business-task and update work on the IntentService worker thread, picked by the intent's
 * type extra; timechange and unknown types do nothing. Both sync and connect call the
 * BusinessManager singleton to schedule, flush, process and finish tasks. On Wi-Fi, both also ask
 * UpdateManager to check for updates. Connect also starts a ThemeWarmupTask while
 * LauncherConfig.themeWarmupDone is false.
 */
package com.baidu.launcher.service;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.update.UpdateManager;
import com.baidu.launcher.util.NetworkUtils;
import com.baidu.launcher.warmup.ThemeWarmupTask;

import java.util.ArrayList;

public class BusinessSyncIntentService extends IntentService {

	private static String TAG = BusinessSyncIntentService.class.getSimpleName();

	/**
	 * Android creates the service through this no-argument constructor; the name passed on labels
	 * the worker thread.
	 */
	public BusinessSyncIntentService() {
		super(TAG);
	}

	public BusinessSyncIntentService(String name) {
		super(name);
	}

	/**
	 * For each id, processTask always runs and processWifiTask runs only on Wi-Fi. applyBusiness runs
	 * once, after all ids.
	 */
	private void syncAll() {
		BusinessManager manager = BusinessManager.getInstance(getApplicationContext());
		if (manager.hasPendingTasks()) {
			manager.flushPendingTasks();
		}

		ArrayList<Long> ids = manager.getTaskIds(getApplicationContext());
		for (long id : ids) {
			manager.processTask(id);
			// Wi-Fi is checked again for each id, so if it drops mid-loop, the remaining ids skip
			// the Wi-Fi-only work.
			if (NetworkUtils.isWifiAvailable(getApplicationContext())) {
				manager.processWifiTask(id);
			}
		}
		applyBusiness();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra gives null, which matches no branch, so the intent is ignored.
		String type = intent.getStringExtra("type");
		handleSyncType(type);
	}

	private void handleSyncType(String type) {
		if ("sync".equals(type)) {
			// 升级功能初始化
			if (NetworkUtils.isWifiAvailable(getApplicationContext())) {
				UpdateManager.getInstance(getApplicationContext()).checkUpdate(0);
			}

			resyncOnSync();
		} else if ("connect".equals(type)) {
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				// Without the sync alarm it sets it up; otherwise it runs the full sync.
				if (!isBusinessScheduled()) {
					connectBusiness();
				} else {
					syncAll();
				}

				// 升级功能初始化
				if (NetworkUtils.isWifiAvailable(getApplicationContext())) {
					UpdateManager.getInstance(getApplicationContext()).checkUpdate(0);
					if (!LauncherConfig.themeWarmupDone) {
						new ThemeWarmupTask().execute(getApplicationContext());
					}
				}
			}
		} else if ("timechange".equals(type)) {
		}

	}

	private void applyBusiness() {
		BusinessManager.getInstance(getApplicationContext()).finishTasks();
	}

	private void connectBusiness() {
		BusinessManager.getInstance(getApplicationContext()).scheduleTasks();
	}

	private boolean isBusinessScheduled() {
		return BusinessManager.getInstance(getApplicationContext()).isScheduled();
	}

	/**
	 * Without a network, only cancelSchedule runs.
	 */
	private void resyncOnSync() {
		BusinessManager manager = BusinessManager.getInstance(getApplicationContext());
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			if (isBusinessScheduled()) {
				if (manager.hasPendingTasks()) {
					manager.flushPendingTasks();
				}
			} else {
				connectBusiness();
				manager.cancelSchedule();
			}
		} else {
			manager.cancelSchedule();
		}
	}

}
