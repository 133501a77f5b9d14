/*
 * Routes broadcasts by their action string. Connectivity and alarm broadcasts become
 * BusinessIntentService starts with a "type" extra, and download progress and completion
 * broadcasts go to the DownloadTracker singleton. A completion can also clear UpdateManager's
 * isUpdating flag and queue a DownloadNotifyTask on the shared background executor. Time-change
 * broadcasts are matched but do nothing.
 */
package com.baidu.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.baidu.launcher.app.DownloadNotifyTask;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.download.core.DownloadTracker;
import com.baidu.launcher.service.BusinessIntentService;
import com.baidu.launcher.update.UpdateManager;
import com.baidu.launcher.ui.widget.baidu.freehome.FreeHomeManager;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.util.NetworkUtils;

public class EventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		Log.d("EventReceiver", "onReceive intent is " + intent + ", action is " + action);
		
		if (!action.equals("com.baidu.launcher.download_progress")) {
			DebugLog.log("EventReceiver", "action : " + action);
		}
		
		if (action.equals(Intent.ACTION_TIME_CHANGED)) {
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// The two checks are independent, so on Wi-Fi the service is started and the
			// FreeHomeManager refresh also runs.
			if (NetworkUtils.isNetworkAvailable(context)) {
				Intent i = new Intent(context, BusinessIntentService.class);
				i.putExtra("type", "connect");
				context.startService(i);
			}
			if (NetworkUtils.isWifiAvailable(context)) {
				FreeHomeManager.getInstance(context).refresh(true);
			}
		} else if (action.equals("com.baidu.launcher.alarm.strategy")) {
			// When the extra is absent, -1 is passed to the service unchanged.
			long timepos = intent.getLongExtra("extra_time", -1);
			DebugLog.log("EventReceiver", "timepos = " + timepos);
			Intent i = new Intent(context, BusinessIntentService.class);
			i.putExtra("type", "handlestrategy");
			i.putExtra("extra_time", timepos);
			context.startService(i);
		} else if (action.equals("com.baidu.launcher.alarm.business")) {
			Intent i = new Intent(context, BusinessIntentService.class);
			i.putExtra("type", "sync");
			context.startService(i);
		} else if (action.equals("com.baidu.launcher.download_progress")) {			
			// A missing id falls back to -1, and missing totals fall back to 0, before they reach
			// the tracker.
			long id = intent.getLongExtra("extra_id", -1);
			long total = intent.getLongExtra("extra_total", 0);
			long current = intent.getLongExtra("extra_current", 0);
			DownloadTracker.getInstance(context).updateProgress(id, total, current);
		} else if (action.equals("com.baidu.launcher.download_completed")) {
			long id = intent.getLongExtra("extra_id", -1);
			// The tracker hears about the completion before the notify-type handling below runs.
			int reason = intent.getIntExtra("extra_result", -1);
			DownloadTracker.getInstance(context).onDownloadCompleted(id, reason);
			
			String destPath = intent.getStringExtra("extra_dest_path");
			int type = intent.getIntExtra("extra_notify_type", -1);
			// Type 2 clears UpdateManager's isUpdating flag. Any type other than -1 (the value
			// when the extra is absent) queues a notification task, so a type-2 completion does
			// both.
			if (type == 2) {
				UpdateManager.getInstance(context).isUpdating = false;
			}
			if (type != -1) {
				DownloadNotifyTask notifyTask = new DownloadNotifyTask(context, reason, type, destPath);
				LauncherApplication.backgroundExecutor.submit(notifyTask);
			}
		}
	}
}
