/*
 * Checks a remote config for a different version of this app, asks the user, downloads the package
 * with a Downloader, and installs it when the archive matches this app. One shared instance holds
 * the context, the version map and the updating flag. setContext must be called before any other
 * method, because notifications, toasts and the config URL all read mContext. Network reads run on
 * a Timer or a new thread and report through mHandler, whose messages run on the thread that first
 * created the instance. Download progress and completion come back through the OnDownloadListener
 * methods, and a cancel broadcast from the progress notification reaches onReceive.
 */
package com.baidu.launcher2;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.launcher.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends BroadcastReceiver implements
		Downloader.OnDownloadListener {

	/**
	 * Compared as text with the config's version value; any different value counts as an update,
	 * and it is also shown in the confirmation dialog.
	 */
	protected static final String curVersion = "0.7";
	// Paths on the host of the update_url setting (see onUpdateHost)
	private static final String downloadURL = "/platform-rom/Launcher_";
	private static final String checkUpdateURL = "/platform-rom/launcher_config.ini";

	/**
	 * Passed to the downloader, then used again in onFinish to find the saved file under external
	 * storage.
	 */
	public static final String saveDir = "baidulauncher";
	public static final String saveName = "baidulauncher.apk";

	private Downloader downloader;
	private Context mContext;
	/**
	 * True from the user's confirmation until onFinish or cancelUpdate. While set, update shows a
	 * toast instead of the dialog, and progress calls keep redrawing the notification.
	 */
	private boolean updating;
	private static UpdateService instance;

	/**
	 * Notification ids follow on from 4097: downloading is 4098, complete 4099 and failure 4100.
	 */
	public static final int UPDATE_NOTIFICATION = 4097;
	public static final int DOWNLOADING_NOTIFICATION = UPDATE_NOTIFICATION + 1;
	public static final int COMPLETE_NOTIFICATION = DOWNLOADING_NOTIFICATION + 1;
	public static final int FAILURE_NOTIFICATION = COMPLETE_NOTIFICATION + 1;

	/**
	 * Put as an extra in the cancel broadcast; onReceive does not read it.
	 */
	public static final int DOWNLOAD_CANCEL = 2;
	public static final String CANCEL_TAG = "downlaodCancel";

	private NotificationManager mNotifyManager;

	/**
	 * Filled by parseVersionInfo from both the timer thread and the check thread, hence the
	 * synchronized wrapper. Entries from earlier reads stay until a failed read clears the map.
	 */
	private Map<String, String> versionConfig;

	/**
	 * Lazily creates the single instance under the class lock, so concurrent first calls get the
	 * same object.
	 */
	protected static synchronized UpdateService getInstance() {
		if (instance == null) {
			instance = new UpdateService();
		}
		return instance;
	}

	private UpdateService() {
		versionConfig = Collections.synchronizedMap(new HashMap<String, String>());
		downloader = new Downloader();
		downloader.setOnDownloadListener(this);
		// A Handler built with no looper argument binds to the constructing thread's looper, so
		// that thread must have one; the dialogs and toasts below run there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE:
					// Uses the version stored by checkNewVerision on a network thread; the field
					// is volatile so this thread sees the write.
					update(newVersion);
					break;
				case NOTIFICATION:
					sendUpdateNotification();
					break;
				case NO_UPDATE:
					Toast.makeText(mContext, R.string.toast_update,
							Toast.LENGTH_SHORT).show();
					break;
				case CHECK_UPDATE_FAILED:
					Toast.makeText(mContext, R.string.check_update_fail,
							Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public void setContext(Context context) {
		// Registers only on the first call. A later context replaces mContext, but the receiver
		// stays registered with the first one.
		if (mContext == null) {
			// the cancel button of the download notification broadcasts to this receiver
			context.registerReceiver(this, new IntentFilter("com.baidu.luancher.cancel_update"));
		}
		this.mContext = context;
		mNotifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// Polls the version config every 5 seconds
	public void schedule() {
		// Runs on the Timer's own thread with no initial delay. A failed read clears the map, so
		// checkNewVerision finds no version and nothing is posted.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				BufferedReader reader = null;
				try {
					URL url = new URL(onUpdateHost(checkUpdateURL));
					conn = (HttpURLConnection) url.openConnection();
					InputStream is = conn.getInputStream();
					reader = new BufferedReader(new InputStreamReader(is));
					String data = null;
					while ((data = reader.readLine()) != null) {
						parseVersionInfo(data);
					}
				} catch (Exception e) {
					versionConfig.clear();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception e) {
						}
					}
				}
				if (checkNewVerision()) {
					Message msg = new Message();
					msg.what = NOTIFICATION;
					mHandler.sendMessage(msg);
				}
			}

		}, 0, 5000);
	}

	public void checkUpdate() {
		// Cleared so that only a version found after this call is kept; checkNewVerision sets it
		// again when the config differs.
		newVersion = null;

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				BufferedReader reader = null;
				// Stays true unless the read throws, which separates a failed check from an
				// up-to-date one when the message is chosen below.
				boolean succeed = true;
				try {
					URL url = new URL(onUpdateHost(checkUpdateURL));
					conn = (HttpURLConnection) url.openConnection();
					InputStream is = conn.getInputStream();
					reader = new BufferedReader(new InputStreamReader(is));
					String data = null;
					while ((data = reader.readLine()) != null) {
						parseVersionInfo(data);
					}
				} catch (Exception e) {
					versionConfig.clear();
					succeed = false;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception e) {
						}
					}
				}

				// Exactly one message goes out per check: UPDATE when the version differs,
				// NO_UPDATE when it matches or is absent, and CHECK_UPDATE_FAILED when the read
				// threw.
				Message msg = Message.obtain();
				if (succeed) {
					if (checkNewVerision()) {
						msg.what = UPDATE;
						mHandler.sendMessage(msg);
					} else {
						msg.what = NO_UPDATE;
						mHandler.sendMessage(msg);
					}
				} else {
					msg.what = CHECK_UPDATE_FAILED;
					mHandler.sendMessage(msg);
				}

			}

		}).start();
	}

	private volatile String newVersion;

	public void update(final String version) {
		if (updating) {
			Toast.makeText(mContext, R.string.toast_updating, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The dialog is given the system-alert window type before show, so it is not tied to
			// an activity window.
			AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
			dlg.setTitle(R.string.toast_update_tip);
			StringBuilder update = new StringBuilder(mContext.getString(R.string.cur_version_tip));
			// The message is the current-version label and 0.7, a blank line, then the new-version
			// label, the new version and the question.
			update.append(curVersion).append("\n\n");
			update.append(mContext.getString(R.string.new_version_tip)).append(version);
			update.append(", ").append(mContext.getString(R.string.update_ask));
			dlg.setMessage(update.toString());
			// The button labelled to decline does nothing beyond the dialog's own dismissal; the
			// negative button starts the download.
			dlg.setPositiveButton(R.string.no_update,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dlg.setNegativeButton(R.string.update_now,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Without mounted external storage the download is not started and
							// updating stays false.
							if (!Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								Toast.makeText(mContext, R.string.sd_card_not_mounted,
										Toast.LENGTH_SHORT).show();
							} else {
								Resources resource = mContext.getResources();
								
								// Tapping the notification's cancel button sends this broadcast to
								// the receiver registered in setContext, which leads to
								// cancelUpdate.
								Intent cancelIntent=new Intent("com.baidu.luancher.cancel_update");
								cancelIntent.putExtra(CANCEL_TAG,DOWNLOAD_CANCEL);
								PendingIntent pIntent=PendingIntent.getBroadcast(mContext, 0, cancelIntent, 0);
								
								Notification notification = new Notification();
								RemoteViews contentView=new RemoteViews(mContext.getPackageName(), R.layout.statusbar_download);
								contentView.setOnClickPendingIntent(R.id.statusbar_download_cancel, pIntent);
								contentView.setTextViewText(R.id.statusbar_download_title,resource.getString(R.string.download_title));
								contentView.setTextViewText(R.id.statusbar_download_name, resource.getString(R.string.download_connect));
								// No-clear keeps the user from swiping the progress notification
								// away; in this class it is removed by onFinish or cancelUpdate.
								notification.flags=Notification.FLAG_NO_CLEAR;
								notification.contentView=contentView;
								notification.icon=R.drawable.statusbar_download_icon;
								notification.tickerText=resource.getString(R.string.updating_tip);
								mNotifyManager.notify(DOWNLOADING_NOTIFICATION, notification);
								
								// Set before the download starts, so a second confirmation in the
								// meantime only shows the updating toast.
								updating = true;
								Toast.makeText(mContext, R.string.toast_updating,
										Toast.LENGTH_SHORT).show();
								// For version 0.8 this gives the configured scheme and host
								// followed by /platform-rom/Launcher_0.8.apk.
								String url = new StringBuilder(onUpdateHost(downloadURL))
										.append(version).append(".apk")
										.toString();
								downloader.download(url, saveDir, saveName);
							}
						}
					});

			AlertDialog dialog = dlg.create();
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}
	}

	public void cancelUpdate() {
		// Cleared first so that progress callbacks arriving during cancellation no longer redraw
		// the notification.
		updating = false;
		mNotifyManager.cancel(DOWNLOADING_NOTIFICATION);
		Toast.makeText(mContext, R.string.update_cancel, Toast.LENGTH_SHORT).show();
		downloader.cancel(true);
	}

	/**
	 * Message codes handled by mHandler.
	 */
	private static final int UPDATE = 0;
	private static final int NOTIFICATION = 1;
	public static final int NO_UPDATE = 3;
	private static final int CHECK_UPDATE_FAILED = 4;
	private Handler mHandler;

	private final void sendUpdateNotification() {

	}

	/** The path on the scheme and host of the update_url setting (preference, else resource). */
	private String onUpdateHost(String path) {
		Uri base = Uri.parse(PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString("update_url", mContext.getString(R.string.update_url)));
		// Only the scheme and authority of the setting are kept, including any port. A path or
		// query in the setting is dropped, and the given path is appended instead.
		return base.getScheme() + "://" + base.getEncodedAuthority() + path;
	}

	private boolean checkNewVerision() {
		boolean update = false;
		// A missing version key, as after a failed read clears the map, means no update.
		if (versionConfig.containsKey("version")) {
			String version = versionConfig.get("version");
			if (!version.equals(curVersion)) {
				update = true;
				newVersion = version;
			}
		}
		return update;
	}

	// Stores a "key=value" line of the version config
	private final void parseVersionInfo(final String data) {
		if (data.contains("=")) {
			// Splits at the first '=': "version = 0.8" stores version to 0.8, and "a=b=c" stores a
			// to b=c. Lines without '=' are ignored.
			int index = data.indexOf('=');
			String key = data.substring(0, index).trim();
			String value = data.substring(index + 1).trim();
			if (key != null && value != null) {
				versionConfig.put(key, value);
			}
		}
	}

	@Override
	public void onFinish(Boolean result) {
		updating = false;
		// The downloading notification is removed on success and failure alike.
		mNotifyManager.cancel(DOWNLOADING_NOTIFICATION);
		File f = new File(new StringBuilder(
				String.valueOf(Environment.getExternalStorageDirectory())).append(
				File.separator).append(saveDir).toString(), saveName);
		// A reported success still counts as failure when the archive is not this package or its
		// certificates differ.
		if (result && !isPackageUpdate(f)) {
			result = false;
		}
		if (result) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Hands the file to the package installer as an archive, using the new-task flag
			// because mContext need not be an activity.
			mContext.startActivity(intent);
		} else {
			Resources resource = mContext.getResources();
			Notification notification = new Notification();
			
			RemoteViews contentView=new RemoteViews(mContext.getPackageName(), R.layout.statusbar_download);
			// The cancel button is hidden since nothing is left to cancel, and auto-cancel lets a
			// tap clear the notification.
			contentView.setViewVisibility(R.id.statusbar_download_cancel, View.GONE);
			contentView.setTextViewText(R.id.statusbar_download_title,resource.getString(R.string.download_title));
			contentView.setTextViewText(R.id.statusbar_download_name, resource.getString(R.string.update_failure));
			contentView.setImageViewResource(R.id.statusbar_download_icon, R.drawable.stat_sys_download_failed);
			notification.contentView=contentView;
			notification.icon=R.drawable.stat_sys_download_failed;
			notification.tickerText=resource.getString(R.string.update_failure);
			notification.flags=Notification.FLAG_AUTO_CANCEL;
			mNotifyManager.notify(FAILURE_NOTIFICATION, notification);
			Toast.makeText(mContext, R.string.update_failure, Toast.LENGTH_SHORT).show();
		}

	}

	// The archive must be this package, signed with the same certificates
	private boolean isPackageUpdate(File apk) {
		PackageManager pm = mContext.getPackageManager();
		// Reads the archive's package name and signatures without installing it; null means the
		// file could not be parsed.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		if (archive.signatures == null) {
			// the installer still requires matching certificates for the same package
			return true;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Compares the signature arrays element by element and in order, so any difference in
			// content or order returns false.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onProgressUpdate(int progress) {
		// Skipped once the update is cancelled or finished, so a late progress call cannot bring
		// the notification back.
		if(updating){		
			
			Resources resource = mContext.getResources();
			
			Intent cancelIntent=new Intent("com.baidu.luancher.cancel_update");
			cancelIntent.putExtra(CANCEL_TAG,DOWNLOAD_CANCEL);
			PendingIntent pIntent=PendingIntent.getBroadcast(mContext, 0, cancelIntent, 0);
			
			Notification notification = new Notification();
			RemoteViews contentView=new RemoteViews(mContext.getPackageName(), R.layout.statusbar_download);
			contentView.setOnClickPendingIntent(R.id.statusbar_download_cancel, pIntent);
			contentView.setTextViewText(R.id.statusbar_download_title,resource.getString(R.string.download_title));
			// For progress 42 the text is the progress label followed by 42%.
			contentView.setTextViewText(R.id.statusbar_download_name, new StringBuilder(resource.getString(R.string.download_process)).append(progress).append("%").toString());
			notification.flags=Notification.FLAG_NO_CLEAR;
			notification.contentView=contentView;
			notification.icon=R.drawable.statusbar_download_icon;
			// Reusing the downloading id replaces the previous notification instead of adding a
			// new one.
			mNotifyManager.notify(DOWNLOADING_NOTIFICATION, notification);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast received here cancels, whatever its extras; only the cancel action is
		// registered.
		cancelUpdate();
	}
}
