/*
 * Offers app stores from the launcher. showPopup reads the recommended apps from BusinessManager
 * and then does one of three things: lists several in a popup, goes straight to a download dialog
 * for a single one, or, when there are none, opens the installed com.baidu.appsearch app or offers
 * to download it. The download dialog installs an APK that is already saved locally, or queues a
 * download through DownloadTaskManager and records its id in pendingDownloads. This object is also
 * a broadcast receiver, registered on creation; its onReceive installs a queued APK when the
 * completion broadcast reports result 0. The popup's views are rebuilt on each showPopup and
 * dropped when the popup is dismissed.
 */
package com.baidu.launcher.ui.applistview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.business.item.RecommendAppItem;
import com.baidu.launcher.download.core.DownloadTaskManager;
import com.baidu.launcher.util.DownloadPaths;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.ui.common.AlertDialogBuilder;
import com.baidu.launcher.ui.common.SortDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AppStoreList extends BroadcastReceiver {
	Context context;
	PopupWindow popupWindow = null;
	LinearLayout container = null;
	ListView listView = null;
	AppStoreAdapter adapter = null;
	/**
	 * Guards registerReceiver and unregisterReceiver so that neither runs twice;
	 * unregisterReceiver must be called to end the registration made in the constructor.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Maps a download id, written as a decimal string, to the local APK path it writes. Entries
	 * are added on Download now and removed when that id's completion broadcast arrives.
	 */
	HashMap pendingDownloads = new HashMap();

	/** The app store's download address; the preference app_store_url overrides it. */
	private String downloadUrl = "https://apps.example/store/AppStore_Android.apk";
	private String searchPackageName = "com.baidu.appsearch";

	SortDialog dialog;

	public AppStoreList(Context context) {
		this.context = context;
		registerReceiver();
	}

	private void installApk(Context context, String path) {
		Intent installer = new Intent();
		installer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installer.setAction(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity; the file
		// Uri and the package-archive type hand the APK to the system installer.
		installer.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		context.startActivity(installer);
	}

	private void handleLaunchIntent(Intent launchIntent, Context context) {
		if (launchIntent != null && launchIntent.getComponent() != null
				&& launchIntent.getComponent().getPackageName() != null) {
			// The report runs on a new thread, which keeps BusinessManager's click report off the
			// caller's thread.
			new Thread(
					new LaunchIntentRunnable(this, launchIntent)).start();
		}
	}

	private void showDownloadDialog(RecommendAppItem app) {
		final AlertDialogBuilder builder = new AlertDialogBuilder(context);

		String appStoreName = context.getString(R.string.baidu_shoujizhushou);
		String name = appStoreName;
		String url = null;
		// appId stays -1 when no app is given.
		long strategyId, appId = -1;
		if (app != null) {
			name = app.getName();
			url = app.getApk();
			strategyId = app.getStrategyId();
			appId = app.getId();
		} else {
			// With no app, the offer is for the app store itself: its URL comes from the
			// app_store_url preference and falls back to downloadUrl.
			url = PreferenceManager.getDefaultSharedPreferences(context).getString("app_store_url", downloadUrl);
			strategyId = BusinessManager.getInstance(context).getStrategyId(context);
		}

		// An APK already saved under this name and strategy is installed at once, with no dialog.
		if (DownloadPaths.hasLocalApk(name, strategyId)) {
			// file exist
			installApk(context, DownloadPaths.getLocalApkPath(name, strategyId));
		} else {
			// The store's own texts are chosen by comparing names, so an app whose name equals the
			// store's name also gets them.
			if (name.equals(appStoreName)) {
				builder.setTitle(R.string.download_shoujizhushou_hit);
				builder.setMessage(R.string.download_shoujizhushou_msg);
			} else {
				builder.setTitle(R.string.tips);
				builder.setMessage(String.format(context.getString(R.string.confirm_to_install), name));
			}

			// The listener keeps this name, strategy and url, so the download starts with the
			// values chosen here.
			builder.setPositiveButton(R.string.download_now, new DownloadClickListener(this, name, strategyId, url, appId));
			builder.setNegativeButton(R.string.download_later, new CancelClickListener(this));
			// Kept in dialog so that dismissAll can close it.
			dialog = builder.create();
			dialog.show();
		}
	}

	public void initPopup() {
		// Built anew on every call, replacing any earlier popup, list and adapter.
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.app_store_list, null);
		listView = (ListView) container.findViewById(R.id.app_store_list);
		listView.setFocusable(false);

		adapter = new AppStoreAdapter(this);
		listView.setAdapter(adapter);

		popupWindow = new PopupWindow(container, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A focusable popup with a background closes on outside taps or the back key, and either
		// way DismissListener runs.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupListAnim);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_list_bg));
		popupWindow.setOnDismissListener(new DismissListener(this));

		// This runs after listView is assigned, because setOnItemClickListener skips a null list.
		setOnItemClickListener(new ItemClickListener(this));
	}

	// 显示popup
	public void showPopup(View anchorView) {
		initPopup();
		if (popupWindow != null) {
			int[] location = new int[2];
			ArrayList apps = BusinessManager.getInstance(context).getApps();
			// More than one app fills the list, exactly one skips the popup, and none falls back
			// to the search app below.
			if (apps.size() > 1) {
				adapter.setData(apps);
				adapter.notifyDataSetChanged();
				anchorView.getLocationInWindow(location);
				// The x position is the anchor's x plus a sixteenth of its width, for example 10
				// px for a 160 px anchor. With BOTTOM gravity, the y offset lifts the popup by the
				// anchor's height from the window's bottom edge.
				popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.BOTTOM,
						location[0] + (anchorView.getWidth() >> 4), anchorView.getHeight());
			} else if (apps.size() == 1) {
				showDownloadDialog((RecommendAppItem) apps.get(0));
			} else {
				PackageInfo pInfo = null;
				try {
					pInfo = context.getPackageManager().getPackageInfo(searchPackageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// A missing package leaves pInfo null, which selects the download offer.
				if (pInfo == null) {
					showDownloadDialog(null);
				} else {
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(searchPackageName);
					String name = context.getString(R.string.baidu_shoujizhushou);
					// An app that is installed but disabled, or that has no launcher entry, only
					// gets a toast.
					if (launchIntent == null || !pInfo.applicationInfo.enabled) {
						Toast.makeText(context, name + context.getString(R.string.app_unavailable),
								Toast.LENGTH_SHORT).show();
					} else {
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(launchIntent);
						handleLaunchIntent(launchIntent, context);
					}
					// The event is reported with strategy -1 whether the app started or only the
					// toast showed.
					StatsReporter.reportEvent(context, name, -1L);
				}
			}
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if (listView != null) {
			listView.setOnItemClickListener(listener);
		}
	}

	// 取消popup框
	public void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public void dismissAll() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void registerReceiver() {
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.baidu.launcher.download_completed");
			context.registerReceiver(this, filter);
			receiverRegistered = true;
		}
	}

	public void unregisterReceiver() {
		if (receiverRegistered) {
			context.unregisterReceiver(this);
			receiverRegistered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A missing id reads as -1 and is ignored; a missing result reads as 1, so only an
		// explicit 0 counts as success.
		long id = intent.getLongExtra("extra_id", -1);
		int result = intent.getIntExtra("extra_result", 1);

		if (id != -1) {
			String key = String.valueOf(id);
			// Ids not in pendingDownloads belong to other downloads and are left alone. A matching
			// entry is removed whatever the result.
			if (action.equals("com.baidu.launcher.download_completed") && pendingDownloads.containsKey(key)) {
				String localPath = (String) pendingDownloads.get(key);
				pendingDownloads.remove(key);
				if (result == 0) {
					installApk(context, localPath);
				}
			}
		}
	}

	/** The store list shown now follows the business strategy again. */
	public void refresh() {
		// After the popup is dismissed, adapter is null and this does nothing.
		if (adapter != null) {
			adapter.setData(BusinessManager.getInstance(context).getApps());
			adapter.notifyDataSetChanged();
		}
	}

	/** The app stores of the popup: icon and name. */
	static class AppStoreAdapter extends BaseAdapter {
		private final AppStoreList list;
		private ArrayList data = new ArrayList();

		AppStoreAdapter(AppStoreList list) {
			this.list = list;
		}

		void setData(ArrayList data) {
			// Keeps the given list itself, so later changes to it show after notifyDataSetChanged.
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are simple_list_item_1 TextViews, reused when the list passes one back.
			TextView v = convertView != null ? (TextView) convertView
					: (TextView) LayoutInflater.from(list.context).inflate(
							android.R.layout.simple_list_item_1, parent, false);
			RecommendAppItem app = (RecommendAppItem) data.get(position);
			v.setText(app.getName());
			// The icon goes to the left of the name only when a bitmap is present.
			if (app.getIconbmp() != null) {
				v.setCompoundDrawablesWithIntrinsicBounds(
						new BitmapDrawable(list.context.getResources(), app.getIconbmp()), null, null, null);
			}
			return v;
		}
	}

	/** Download now: the APK is fetched to its local path and installed when it is complete. */
	static class DownloadClickListener implements DialogInterface.OnClickListener {
		private final AppStoreList list;
		private final String name;
		private final long strategyId;
		private final String url;

		DownloadClickListener(AppStoreList list, String name, long strategyId, String url, long appId) {
			this.list = list;
			this.name = name;
			this.strategyId = strategyId;
			this.url = url;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			String path = DownloadPaths.getLocalApkPath(name, strategyId);
			// The returned task id is the key that onReceive later looks up to install this path.
			long id = DownloadTaskManager.getInstance().addDownloadTask(list.context, url, path, name);
			list.pendingDownloads.put(String.valueOf(id), path);
			// Counts the accepted download under this app's name and strategy.
			StatsReporter.reportEvent(list.context, name, strategyId);
		}
	}

	/** Download later. */
	static class CancelClickListener implements DialogInterface.OnClickListener {
		CancelClickListener(AppStoreList list) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Counts the start of the installed app store for the strategy in force. */
	static class LaunchIntentRunnable implements Runnable {
		private final AppStoreList list;
		private final Intent intent;

		LaunchIntentRunnable(AppStoreList list, Intent intent) {
			this.list = list;
			this.intent = intent;
		}

		@Override
		public void run() {
			BusinessManager manager = BusinessManager.getInstance(list.context);
			// The store's package comes from the launch intent's component, which was checked for
			// null before this thread started.
			manager.reportBusinessClick(list.context, intent.getComponent().getPackageName(),
					list.context.getString(R.string.baidu_shoujizhushou), manager.getStrategyId(list.context));
		}
	}

	/** The popup is gone: its views are let go. */
	static class DismissListener implements PopupWindow.OnDismissListener {
		private final AppStoreList list;

		DismissListener(AppStoreList list) {
			this.list = list;
		}

		@Override
		public void onDismiss() {
			// Clearing these lets dismissPopup, refresh and setOnItemClickListener skip a closed
			// popup; showPopup builds new ones.
			list.popupWindow = null;
			list.listView = null;
			list.adapter = null;
		}
	}

	/** A store of the popup was picked: the popup closes and its download is offered. */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final AppStoreList list;

		ItemClickListener(AppStoreList list) {
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RecommendAppItem app = (RecommendAppItem) parent.getItemAtPosition(position);
			// The popup closes first, so the dialog shows on its own.
			list.dismissPopup();
			list.showDownloadDialog(app);
		}
	}
}
