/*
 * Detail page for one online theme, or one component of it, with a preview pager and a download
 * button. onCreate reads the intent extras, picks the download directory, builds the views and
 * asks RequestQueue for the preview list. The answer comes back through the RequestCallback
 * methods, where onPreviewResponse filters the URLs and builds the ThemeLoader, page listener and
 * indicator. The apply button either cancels a running download or checks storage, space, network
 * and an optional mobile-data warning dialog before startDownload. A download-state broadcast
 * receiver and a storage listener are registered in onCreate and removed in onDestroy, and
 * onActivityResult moves the pager to the position a full-screen screen returns.
 */
package com.baidu.launcher.thememanager.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.download.core.DownloadManager;
import com.baidu.launcher.download.core.DownloadState;
import com.baidu.launcher.thememanager.adapter.ThemeLoader;
import com.baidu.launcher.thememanager.download.DownloadHelper;
import com.baidu.launcher.thememanager.online.RequestCallback;
import com.baidu.launcher.thememanager.online.RequestError;
import com.baidu.launcher.thememanager.online.RequestFactory;
import com.baidu.launcher.thememanager.online.RequestQueue;
import com.baidu.launcher.thememanager.online.RequestSpec;
import com.baidu.launcher.thememanager.online.RequestType;
import com.baidu.launcher.thememanager.online.ThemePaths;
import com.baidu.launcher.thememanager.online.ThemeRequest;
import com.baidu.launcher.thememanager.online.ThemeResponse;
import com.baidu.launcher.thememanager.model.ThemeOnlinePreviewList;
import com.baidu.launcher.thememanager.util.DeviceUtils;
import com.baidu.launcher.thememanager.util.StorageListener;
import com.baidu.launcher.thememanager.util.StorageStatusMonitor;
import com.baidu.launcher.thememanager.util.StorageUtil;
import com.baidu.launcher.thememanager.util.ThemeConstants;
import com.baidu.launcher.thememanager.view.ExActionBar;
import com.baidu.launcher.thememanager.view.Indicator;
import com.baidu.launcher.thememanager.view.PagerContainer;
import com.baidu.launcher.ui.common.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;

public class ThemeDetailOnlineActivity extends BaseActivity implements OnClickListener, RequestCallback,
		StorageListener {

	private View loadingView;
	private View loadingProgress;
	private View loadingError;

	private PagerContainer pagerContainer;
	private ViewPager pager;
	private DownloadStateReceiver downloadReceiver;
	private ThemeLoader adapter = null;
	private boolean[] checkedFlags;
	private ExActionBar actionBar;
	private Drawable icon;
	Indicator indicator;
	Button applyButton;
	View rootView;

	String themeUrl;
	int themeId;
	String themeKey;
	/**
	 * Read as an int extra and passed to Formatter.formatFileSize, so the warning shows it as a
	 * byte count.
	 */
	int themeSize;
	ArrayList previewUrls = new ArrayList();

	private ArrayList previewList = new ArrayList();

	String themeDirName = null;
	String themeSubDir = null;
	String designer = null;
	String downloadDir = null;

	String title = null;
	String version = null;
	int downloadNum = 0;
	String uploadDate = "";
	String uploadTel = "";
	String userId = "";
	int componentType = -1;
	int currentPosition = 0;

	private ProgressDialog progressDialog = null;

	// 判断是否是前台activity的标记符
	private boolean resumed = false;
	IntentFilter intentFilter = null;

	/**
	 * Static, so it is shared by every instance; it is set on a usable preview response and never
	 * reset in this class.
	 */
	static boolean previewLoaded = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get param
		Intent intent = getIntent();

		themeId = intent.getIntExtra("theme_id", -1);
		themeUrl = intent.getStringExtra("theme_url");
		componentType = intent.getIntExtra("component_type", -1);
		title = intent.getStringExtra("title");
		version = intent.getStringExtra("version");
		downloadNum = intent.getIntExtra("download_num", 0);
		uploadDate = intent.getStringExtra("upload_date");
		uploadTel = intent.getStringExtra("upload_tel");
		if (uploadTel == null) {
			uploadTel = "";
		}
		if (uploadDate == null) {
			uploadDate = "";
		}
		userId = intent.getStringExtra("userid");
		themeSize = intent.getIntExtra("themesize", 0);
		designer = intent.getStringExtra("designer");

		// A component type of -1 means the whole theme, whose directory comes from the theme URL;
		// otherwise, for themeId 42, the path is getBaseDir() + "42/" + the component name.
		if (componentType == -1) {
			// all
			downloadDir = DeviceUtils.resolveDownloadDir(themeUrl);
		} else {
			themeDirName = ThemeConstants.COMPONENT_NAMES[componentType];
			downloadDir = StorageUtil.getBaseDir() + themeId + "/" + themeDirName;
			themeSubDir = ThemeConstants.COMPONENT_PATHS[componentType];
		}

		initViews();

		// The button starts from the status extra, defaulting to -1, and onNewIntent repeats this
		// when the activity is reused.
		int status = intent.getIntExtra("com.baidu.thememanager.extra.status", -1);
		if (this.applyButton != null) {
			DeviceUtils.updateButton(this, this.applyButton, status, 1, 0);
		}

		// Sent before the receiver is registered; the reply arrives through onRequestSucceeded or
		// onRequestFailed on this activity.
		this.requestThemePreview(themeId);

		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.baidu.thememanager.action.downloadstatechange");
		filter.addAction("com.baidu.thememanager.ui.parsestatus");
		downloadReceiver = new DownloadStateReceiver(this);
		// Unregistered in onDestroy; the receiver gets this activity to act on download-state and
		// parse-status broadcasts.
		registerReceiver(downloadReceiver, filter);
		StorageStatusMonitor.getInstance().addListener(this);
	}

	private void requestThemePreview(int themeId) {
		DebugLog.d("ThemeDetailOnlineActivity", "requestThemePreview" + themeId);
		// The id travels as its decimal string, so -1 from a missing extra is sent as "-1".
		RequestSpec req = RequestFactory.create(RequestType.REQ_TYPE_GET_THEME_PREVIEW, Integer.toString(themeId));
		RequestQueue.getInstance().add(req, this);
	}

	private void onPreviewResponse(ThemeResponse response) {
		ThemeOnlinePreviewList detail = null;
		// Only a response with exactly one item is used; any other count leaves detail null and
		// nothing is built.
		if (response.items.size() == 1) {
			detail = (ThemeOnlinePreviewList) response.items.get(0);
		}

		// Cleared even when detail is null, so a bad response leaves an empty list and an
		// unchanged pager.
		previewUrls.clear();
		if (detail != null) {
			ArrayList urls = detail.getPreviewUrls();
			Iterator it = urls.iterator();
			while (it.hasNext()) {
				String path = (String) it.next();
				// Preview paths come back relative and are prefixed with the service base URL.
				String url = ThemePaths.getBaseUrl() + path;

				// Component mode keeps only URLs containing its sub-path, while whole-theme mode
				// drops URLs containing component paths 9 or 10.
				if (this.themeDirName != null) {
					if (url.contains(themeSubDir)) {
						previewUrls.add(url);
					}
				} else {
					if (!url.contains(ThemeConstants.COMPONENT_PATHS[9]) && !url.contains(ThemeConstants.COMPONENT_PATHS[10])) {
						previewUrls.add(url);
						DebugLog.info("ThemeDetailOnlineActivity", "pre url " + url);
					}
				}
			}

			previewLoaded = true;

			// The whole-theme view gets one extra indicator slot; for example, five kept URLs show
			// six dots.
			int count = 0;
			if (componentType == -1) {
				count = 1;
			}

			indicator.setIndicator(previewUrls.size() + count);
			indicator.setCurrentDetail(currentPosition);
			indicator.setVisibility(View.VISIBLE);

			// A fresh loader replaces the pager adapter on each usable response, with no auto-play
			// or wrap-around.
			adapter = new ThemeLoader(this, componentType, previewUrls, new PreviewPagerAdapterListener(this));
			adapter.setInfinite(false);
			adapter.setAutoPlay(false);
			adapter.setItemInfo(designer, version, uploadTel, uploadDate, downloadNum, themeSize);
			pager.setOnPageChangeListener(new PreviewPageChangeListener(this));
			pager.setAdapter(adapter);

			// With at least one preview the page and indicator start at index 1 instead of 0.
			if (previewUrls.size() >= 1) {
				currentPosition = 1;
				pager.setCurrentItem(currentPosition, false);
				indicator.setCurrentDetail(currentPosition);
			}

			// One flag per previewList entry, all set to true.
			int size = previewList.size();
			checkedFlags = new boolean[size];
			for (int i = 0; i < size; i++) {
				this.checkedFlags[i] = true;
			}
		}
	}

	private void initViews() {
		// Must come before setContentView for the title-less window to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		rootView = View.inflate(this, R.layout.theme_detail, null);
		this.setContentView(rootView);

		loadingView = this.findViewById(R.id.theme_detailonline_loading);
		// Stays visible until a request callback hides it or switches it to its error state.
		loadingView.setVisibility(View.VISIBLE);
		loadingProgress = loadingView.findViewById(R.id.theme_detailonline_loading_progress);
		loadingError = loadingView.findViewById(R.id.theme_detailonline_loading_error);

		actionBar = (ExActionBar) this.findViewById(R.id.actionbar);
		actionBar.setTextValue(title);
		icon = this.getResources().getDrawable(R.drawable.com_baidu_launcher_thememanager_ui_baiduthemeactivity);
		actionBar.setActionBarIcon(icon);
		actionBar.setActionBarOperVisible(View.GONE);
		actionBar.setReturnFragmentIndex(1);

		pagerContainer = (PagerContainer) findViewById(R.id.pager_container);
		pager = pagerContainer.getViewPager();
		// Set the page margin.
		int offset = (int) this.getResources().getDimension(R.dimen.theme_detail_padding);
		// The page margin comes from a dimension resource, so spacing scales with screen density.
		pager.setPageMargin(offset);
		// Disable the clipping.
		pager.setClipChildren(false);
		// Enable the caching.
		pager.setOffscreenPageLimit(2);

		this.applyButton = (Button)this.findViewById(R.id.apply);
		this.applyButton.setText(this.getResources().getString(R.string.download_theme));
		// Clicks go to onClick, which acts only on the apply button's id.
		this.applyButton.setOnClickListener(this);
		
		indicator = (Indicator) findViewById(R.id.detail_indicators);
		indicator.setDetail(this);
		indicator.setVisibility(View.VISIBLE);
		// currentPosition is still 0 here; onPreviewResponse and onActivityResult move it later.
		indicator.setCurrentDetail(currentPosition);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
	}

	final void startDownload() {
		// 现在disable后才开始按钮
		if (this.applyButton != null) {
			this.applyButton.setEnabled(false);
			this.applyButton.setText(R.string.downloadwaiting);
		}
		// The click is reported before the download is enqueued, so it is counted even if
		// enqueuing fails.
		StatsReporter.reportDownloadClick(getApplicationContext());
		// The id returned for the queued download is what DownloadAlert gets as "extra_id".
		long id = DownloadHelper.download(getApplicationContext(), themeUrl, downloadDir, title);
		startActivity(new Intent(this, DownloadAlert.class).putExtra("extra_id", id).putExtra("extra_title", title));
	}

	@Override
	public void onRequestStarted(ThemeRequest req) {
	}

	@Override
	public void onRequestProgress(ThemeRequest req, RequestError error) {
		// Not interested
	}

	@Override
	public void onRequestSucceeded(ThemeRequest req, ThemeResponse response) {
		// Hidden on every success, including responses that are then thrown away, so an unusable
		// reply leaves an empty pager.
		loadingView.setVisibility(View.GONE);
		// We need to check whether the returned response is the one we requested.
		// And if not, simply discard it.
		if (response.status.code == 0 && response.getRequestType() == RequestType.REQ_TYPE_GET_THEME_PREVIEW) {
			onPreviewResponse(response);
		}
	}

	@Override
	public void onRequestFailed(ThemeRequest req, Throwable t) {
		// The loading view stays up and swaps its spinner for the error view.
		loadingError.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
	}

	@Override
	public void onStorageEvent(String action) {
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
		} else if (action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			// Any eject or bad removal closes the page, since the download directory may sit on
			// that storage.
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code is handled alike; missing data resets the pager to page 0.
		currentPosition = 0;
		if(data != null) {
			currentPosition = data.getIntExtra("position",0);
		}

		DebugLog.d("ThemeDetailOnlineActivity", "onActivityResult" + currentPosition);
		pager.setCurrentItem(currentPosition, false);
		indicator.setCurrentDetail(currentPosition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply:
			DownloadState state = DownloadManager.getInstance().getState(themeUrl, themeKey);
			// State 2 takes the cancel branch; every other state goes to the start-download
			// checks.
			if (state.state == 2) {
				DebugLog.info("ThemeDetailOnlineActivity", "updateDownload, cancel download ");
				long downloadId = DownloadHelper.findDownloadId(getApplicationContext(), downloadDir, "theme/ICON");
				// When no download record matches, the state is reset directly and the button is
				// redrawn with the new state and the old progress.
				if (downloadId != -1) {
					DownloadHelper.cancel(getApplicationContext(), downloadId, false);
				} else {
					DownloadManager.getInstance().setState(themeUrl, 0, 0, 0);
					DownloadState newState = DownloadManager.getInstance().getState(themeUrl, themeKey);
					DeviceUtils.updateButton(getApplicationContext(), this.applyButton, newState.state, 1, state.progress);
				}
			} else {
				// Checks run in order: storage mounted, enough space, download allowed; each
				// failure shows a toast and returns.
				if (!StorageUtil.isStorageMounted()) {
					Toast.makeText(this, R.string.sdcard_not_available, Toast.LENGTH_SHORT).show();
					return;
				}

				boolean hasSpace = StorageUtil.hasEnoughSpace();
				if (!hasSpace) {
					Toast toast = Toast.makeText(this, R.string.toast_download_fail_storage, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean needWarn = sp.getBoolean("download_warning", true);
				boolean isMobileNetwork = ThemePaths.isMobileNetwork(getApplicationContext());
				boolean canDownload = ThemePaths.canStartDownload(this);

				if (!canDownload) {
					Toast.makeText(this, R.string.toast_download_failstart, Toast.LENGTH_SHORT).show();
					return;
				}
				// On mobile data with warnings on, only the dialog is shown; its confirm and
				// cancel listeners decide what happens next.
				if (isMobileNetwork && needWarn) {
					String message = getResources().getString(R.string.download_warning,
							Formatter.formatFileSize(this, themeSize));
					
					View warningView = View.inflate(this, R.layout.theme_download_theme_warning, null);
					CheckBox ckxNoWarningAgain = (CheckBox)warningView.findViewById(R.id.ckx_no_warning_again);
					TextView descView = (TextView)warningView.findViewById(R.id.download_remark);
					CheckBoxListener listener = new CheckBoxListener(this);
					ckxNoWarningAgain.setOnCheckedChangeListener(listener);
					AlertDialogBuilder builder = new AlertDialogBuilder(this);
					builder.setTitle(getResources().getString(R.string.download_theme));
					builder.setMessage(message);
					builder.setView(warningView);
					builder.setCancelable(false);
					builder.setPositiveButton(getResources().getString(R.string.ok), new ConfirmClickListener(this, ckxNoWarningAgain, sp));
					builder.setNegativeButton(getResources().getString(R.string.cancel), new CancelClickListener(this));
					builder.create().show();
				}

				// The inner test is true exactly when no warning dialog was shown, so only one
				// path starts the download.
				if (ThemePaths.canStartDownload(getApplicationContext())) {
					if (!isMobileNetwork || (isMobileNetwork && !needWarn)) {
						startDownload();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			int status = intent.getIntExtra("com.baidu.thememanager.extra.status", -1);
			if (this.applyButton != null) {
				DeviceUtils.updateButton(this, this.applyButton, status, 1, 0);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		resumed = true;

		StatsReporter.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		resumed = false;

		StatsReporter.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		DebugLog.d("ThemeDetailOnlineActivity", "onDestroy");

		if (progressDialog != null) {
			progressDialog = null;
		}

		if (downloadReceiver != null) {
			// The receiver is always registered in onCreate, so this unregisters it exactly once.
			unregisterReceiver(downloadReceiver);
		}

		if (null != adapter) {
			adapter.release();
			adapter = null;
		}

		StorageStatusMonitor.getInstance().removeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DebugLog.d("ThemeDetailOnlineActivity", "onOptionsItemSelected: ");
		switch (item.getItemId()) {
		case R.id.menu_detail_theme_component:
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// Turns the mobile-data warning back on; the menu offering this item appears only
			// while the warning is off.
			sp.edit().putBoolean("download_warning", true).commit();
			break;
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared on each call so the menu reflects the current preference.
		menu.clear();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean needWarn = sp.getBoolean("download_warning", true);
		if (!needWarn) {
			getMenuInflater().inflate(R.menu.theme_detail_menu, menu);
		}

		// Returning false when the warning is on keeps the menu from showing at all; for example,
		// a stored false shows the menu.
		return !needWarn;
	}
}
