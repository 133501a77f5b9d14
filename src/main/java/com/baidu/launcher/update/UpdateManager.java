/*
 * Singleton broadcast receiver that drives the app's self-update flow. checkUpdate can throttle
 * automatic checks, packs version details into a CheckUpdatePostInfo and passes it to UpdateApi
 * together with updateCallback. showNotification may start a background download, then posts a
 * notification whose tap broadcasts update_confirm; onReceive turns that broadcast into message 0
 * on handler. The version, path and market fields read by showNotification and showUpdateDialog
 * are never assigned by this class's own methods.
 */
package com.baidu.launcher.update;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.api.UpdateApi;
import com.baidu.launcher.download.core.DownloadTaskManager;
import com.baidu.launcher.ui.common.AlertDialogBuilder;
import com.baidu.launcher.util.DownloadPaths;
import com.baidu.launcher.util.NetworkUtils;

public class UpdateManager extends BroadcastReceiver {

	/**
	 * Created once by getInstance and kept for the life of the process. It holds the Context from
	 * the first call; Contexts passed to later calls are ignored.
	 */
	private static UpdateManager instance = null;
	Context context;
	private String currentVersion;
	private Dialog dialog;
	private NotificationManager notificationManager;

	String downloadDir;
	String storedVersion;
	String newVersion;
	String targetPath;
	String fileName;
	String[] markets;

	/**
	 * Set only when showNotification actually starts a download. While it is true, checkUpdate
	 * shows a toast and sends no request.
	 */
	public boolean isUpdating = false;
	Handler handler = new UpdateHandler(this);

	/**
	 * Holds the policy last passed to checkUpdate, stored through setUpdateType.
	 */
	int updateType = 0;

	private UpdateCallback updateCallback = new UpdateCallbackImpl(this);

	private UpdateManager(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		currentVersion = NetworkUtils.getVersionName(context);
	}

	public static synchronized UpdateManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateManager(context);
		}
		return instance;
	}

	/**
	 * Returns the first listed package that is installed and enabled. It returns null for a null
	 * array or when nothing matches. A lookup that throws, such as for a package that is not
	 * installed, just moves on to the next entry.
	 */
	public String findInstalledPackage(String[] packages) {
		if (packages != null) {
			PackageManager packageManager = context.getPackageManager();
			for (String pkg : packages) {
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(pkg,
							0);
					if (packageInfo.applicationInfo == null
							|| !packageInfo.applicationInfo.enabled)
						continue;
					return pkg;
				} catch (Exception e) {
					continue;
				}
			}
		}
		return null;
	}

	protected void showNotification() {
		String appName = context.getString(R.string.application_name);
		// The download starts only when NetworkUtils allows it, but the notification is posted
		// either way.
		boolean canDownload = (new NetworkUtils()).canStartDownload();
		if (canDownload) {
			targetPath = DownloadPaths.getDownloadPath();
			DownloadTaskManager.getInstance().addDownloadTask(context, downloadDir,
					(new StringBuilder()).append(targetPath).append(fileName)
							.toString(), "application", appName, "", true, false,
					2);
			isUpdating = true;
		}
		Intent intent = new Intent("com.baidu.launcher.update_confirm");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		Notification notification = new Notification();
		notification.icon = R.drawable.statusbar_download_icon;
		notification.tickerText = context
				.getString(R.string.auto_check_update);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		String title = context.getString(R.string.update_notify);
		String text = context.getString(R.string.notification_update_ask);
		notification.setLatestEventInfo(context, title, text, pendingIntent);
		// Because the id is fixed at 100001, each call replaces the earlier update notification
		// instead of adding a new one.
		notificationManager.notify(100001, notification);
	}

	public void setUpdateType(int type) {
		updateType = type;
	}

	/**
	 * Opens the market details page for this app's own package name, pinned to the given store
	 * package. It returns false if starting the activity throws, for example when that store
	 * cannot handle the intent.
	 */
	public boolean openMarket(String marketPackage) {
		boolean opened;
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse((new StringBuilder())
					.append("market://details?id=").append(
							context.getPackageName()).toString()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage(marketPackage);
			context.startActivity(intent);
			opened = true;
		} catch (Exception e) {
			opened = false;
		}
		return opened;
	}

	protected void showUpdateDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(R.string.toast_update_tip);
		StringBuilder message = new StringBuilder();
		message.append(context.getString(R.string.cur_version_tip))
				.append(currentVersion).append("\n\n")
				.append(context.getString(R.string.new_version_tip))
				.append(newVersion).append(", ")
				.append(context.getString(R.string.update_ask));
		builder.setMessage(message.toString());
		builder.setPositiveButton(R.string.update_now, new UpdateNowClickListener(this));
		builder.setNegativeButton(R.string.no_update, new NoUpdateClickListener(this));
		dialog = builder.create();
		// The system alert window type lets the dialog appear even though it is built from a
		// Context that may not be an activity.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	public void checkUpdate(int updatePolicy) {
		if (isUpdating) {
			Toast.makeText(context, R.string.new_version_updateing, Toast.LENGTH_LONG).show();
			return;
		}
		// Policy 0 is the throttled path: the check is skipped if the stored cancel time is within
		// half a day (12 hours). Example: a cancel 5 hours ago gives a gap of 5h, which is at most
		// 12h, so the method returns. With no stored time the default 0 makes the gap enormous, so
		// the check goes ahead.
		if (updatePolicy == 0) {
			long lastCancelUpdateTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("cancel_update_time", 0L);
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastCancelUpdateTime <= AlarmManager.INTERVAL_HALF_DAY) {
				return;
			}
		}
		CheckUpdatePostInfo postInfo = new CheckUpdatePostInfo();
		// parseInt throws NumberFormatException if the version code string is not a plain integer,
		// so the request is never sent.
		postInfo.setVersioncode(Integer.parseInt(NetworkUtils.getVersionCode(context)));
		postInfo.setVersionname(NetworkUtils.getVersionName(context));
		postInfo.setBuildversion(NetworkUtils.getBuildVersion(context));
		postInfo.setChannelid(NetworkUtils.getChannelId(context));
		setUpdateType(updatePolicy);
		UpdateApi.checkUpdate(context, postInfo, updateCallback);
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void onReceive(Context context, Intent intent) {
		// Only the action that the notification's PendingIntent broadcasts is handled; it is
		// passed on to handler as message 0.
		if (intent.getAction().equals("com.baidu.launcher.update_confirm")) {
			Message msg = Message.obtain();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

}
