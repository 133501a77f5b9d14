/*
 * Runs business, update and warm-up work on IntentService's worker thread, one intent at a time in
 * arrival order, and dispatches each intent by its "type" extra. "connect" schedules
 * BusinessManager tasks, or processes them if they are already scheduled; on Wi-Fi it also checks
 * for updates and may start theme warm-up. "sync" checks for updates on Wi-Fi and reconciles the
 * schedule with connectivity. "handlestrategy" forwards the alarm time, and "launcherinit" starts
 * the init task.
 */
package com.baidu.launcher.service;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.business.LauncherInitTask;
import com.baidu.launcher.update.UpdateManager;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.util.NetworkUtils;
import com.baidu.launcher.warmup.ThemeWarmupTask;

import java.util.ArrayList;

public class BusinessIntentService extends IntentService {
	/**
	 * IntentService uses this name for its worker thread.
	 */
	private static String SERVICE_NAME=BusinessIntentService.class.getSimpleName();
	
	public BusinessIntentService() {
		super(SERVICE_NAME);
	}
	
	public BusinessIntentService(String name) {
		super(name);
	}
	
	/**
	 * Pending tasks are flushed first, then every task id is processed. Wi-Fi availability is
	 * checked again for each id, so Wi-Fi-only work stops for the remaining ids if Wi-Fi drops
	 * partway through. finishTasks runs once after the loop.
	 */
	private void processBusinessTasks() {
		BusinessManager manager = BusinessManager.getInstance(getApplicationContext());
		
		if (manager.hasPendingTasks()) {
			manager.flushPendingTasks();
		}
		
		ArrayList<Long> ids = BusinessManager.getInstance(getApplicationContext()).getTaskIds(getApplicationContext());
		for (long id : ids) {
			manager.processTask(id);
			if (NetworkUtils.isWifiAvailable(getApplicationContext())) {
				manager.processWifiTask(id);
			}
		}
		
		manager.finishTasks();
	}

	private void handleIntent(Intent intent) {
		String type = intent.getStringExtra("type");
		if ("handlestrategy".equals(type)) {
			// -1 when the extra is absent, passed to BusinessManager as is.
			long timepos = intent.getLongExtra("extra_time", -1);
			BusinessManager.getInstance(this).handleStrategy(this, timepos);
		} else if ("launcherinit".equals(type)) {
			LauncherInitTask.getInstance().start(this);
			if (NetworkUtils.isNetworkAvailable(this)) {
				BusinessManager.getInstance(this).initBusiness(this);
			}
		} else if ("sync".equals(type)) {
			if (NetworkUtils.isWifiAvailable(getApplicationContext())) {
				UpdateManager.getInstance(getApplicationContext()).checkUpdate(0);
			}
			
			updateBusinessSchedule();
		} else if ("connect".equals(type)) {
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				if (!BusinessManager.getInstance(getApplicationContext()).isScheduled()) {
					BusinessManager.getInstance(getApplicationContext()).scheduleTasks();
				} else {
					processBusinessTasks();
				}
				
				if (NetworkUtils.isWifiAvailable(getApplicationContext())) {
					UpdateManager.getInstance(getApplicationContext()).checkUpdate(0);
					// Warm-up starts only while the config flag is still false.
					if (!LauncherConfig.themeWarmupDone) {
						new ThemeWarmupTask().execute(getApplicationContext());
					}
				}				
			}
		} else if ("timechange".equals(type)) {
			
		}
	}

	/**
	 * When online and scheduled, only pending tasks are flushed. When online but unscheduled,
	 * scheduleTasks is called and then cancelSchedule. When offline, cancelSchedule alone is
	 * called.
	 */
	private void updateBusinessSchedule() {
		BusinessManager manager = BusinessManager.getInstance(getApplicationContext());
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			if (manager.isScheduled()) {
				if (manager.hasPendingTasks()) {
					manager.flushPendingTasks();
				}
			} else {
				manager.scheduleTasks();
				manager.cancelSchedule();
			}
		} else {
			manager.cancelSchedule();
		}
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		handleIntent(intent);
	}

}
