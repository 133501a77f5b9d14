/*
 * Opens a theme file passed in by URI. If ThemeQuery already knows a theme at that path, it
 * forwards to ThemeDetailActivity and finishes. Otherwise it asks FetchThemeDataService to parse
 * the file. Parse results arrive as a broadcast through ParseStatusReceiver, registered in
 * onCreate and unregistered in onDestroy. ScanTimeoutHandler gets message 0 ten seconds after each
 * scan starts. onStorageEvent restarts the scan when media mounts and shows an ejected message
 * when it goes away, both only for theme types below 100. The show and load methods, path, active
 * and appContext are package-private, so helper classes in this package can reach them.
 */
package com.baidu.launcher.thememanager.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.service.FetchThemeDataService;
import com.baidu.launcher.thememanager.util.StorageListener;
import com.baidu.launcher.thememanager.util.ThemeConstants;
import com.baidu.launcher.thememanager.util.ThemeQuery;
import com.baidu.launcher.thememanager.view.ExActionBar;

public class OpenThemeActivity extends BaseActivity implements StorageListener {

  boolean active = false;
  private ExActionBar actionBar;
  private AlertDialog scanDialog;
  private BroadcastReceiver parseReceiver = new ParseStatusReceiver(this);
  Context appContext;

  private Drawable icon;

  private int componentType;
  private String themeKey;
  private int themeId;
  String path;
  private int themeType;
  private ProgressBar progressBar;
  private TextView statusText;
  private boolean scanPending = false;

  /**
   * Carries the resolved themeId and componentType as the "_id" and "component_type" extras.
   */
  final Intent buildResultIntent() {
    Intent data = new Intent();
    data.putExtra("_id", themeId);
    data.putExtra("component_type", componentType);
    return data;
  }

  /**
   * Queries the theme provider for the row with this id. On a hit it stores that row's key and the
   * id. When there is no row or any exception, both fields keep their old values. The cursor is
   * closed on every path.
   */
  final void loadThemeKey(Context context, int id) {
    StringBuffer selection = new StringBuffer(" _id='" + id + "'");
    String[] projection = {"_id", "key"};
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(ThemeConstants.THEME_URI,
          projection, selection.toString(), null, null);
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        themeKey = cursor.getString(cursor.getColumnIndex("key"));
        this.themeId = id;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Reuses the launching intent, so its data URI and earlier extras go along. It adds the resolved
   * id, theme type, from-file flag and path, then this screen finishes.
   */
  final void openDetail(Intent intent) {
    intent.setClassName(this, ThemeDetailActivity.class.getName());
    intent.putExtra("_id", themeId);
    intent.putExtra("theme_type", themeType);
    intent.putExtra(ThemeConstants.EXTRA_FROM_FILE, true);
    intent.putExtra("path", path);
    startActivity(intent);
    finish();
  }

  /**
   * Resolves themeId from the file path through ThemeQuery. -1 means unknown, and the caller then
   * scans instead.
   */
  private boolean lookupTheme(String path, String typePath, String key,
      int themeId, int componentType) {
    this.themeId = ThemeQuery.findThemeId(this, path);
    return this.themeId != -1;
  }

  final void showScanFailed() {
    progressBar.setVisibility(View.GONE);
    statusText.setText(R.string.theme_scan_failed_text);
  }

  /**
   * Starts the parse service with the path field, component type -1 and an empty title, then arms
   * the timeout.
   */
  private void scanTheme(String path) {
    final Intent intent = new Intent();
    intent.setAction("com.baidu.thememanager.ui.openfile");
    intent.setClass(this, FetchThemeDataService.class);
    intent.putExtra("com.baidu.thememanager.extra.downloadpath", this.path);
    intent.putExtra("component_type", -1);
    intent.putExtra("title", "");
    startService(intent);
    // Message 0 fires after 10,000 ms; onStorageEvent and onDestroy remove it by the same code.
    timeoutHandler.sendEmptyMessageDelayed(0, 10 * 1000);
  }

  final void showSdcardEjected() {
    progressBar.setVisibility(View.GONE);
    statusText.setText(R.string.textview_sdcard_eject);
  }

  private void showScanning() {
    this.progressBar.setVisibility(View.VISIBLE);
    statusText.setText(R.string.theme_scanning);
  }

  /**
   * A field initialiser runs during construction, so the handler exists before onCreate can call
   * scanTheme.
   */
  Handler timeoutHandler = new ScanTimeoutHandler(this);

  /**
   * Builds the dialog once and reuses it. The OK button only closes it, while Cancel is wired to
   * ScanCancelListener.
   */
  final void showScanWarning() {
    if (scanDialog == null) {
      scanDialog = new AlertDialog.Builder(this).setTitle(
          getResources().getString(R.string.theme_title)).setMessage(
          getResources().getString(R.string.theme_scan_warning)).setNegativeButton(
          getString(R.string.ok), null).setPositiveButton(
          getString(R.string.cancel),
          new ScanCancelListener(this)).create();
    }
    scanDialog.show();
  }

  /**
   * Theme types of 100 and above are ignored here. For example, type 2, the default, rescans on
   * MEDIA_MOUNTED and shows the ejected message on eject or bad removal.
   */
  @Override
  public void onStorageEvent(String state) {
    if (state.equals(Intent.ACTION_MEDIA_MOUNTED)) {
      if (themeType < 100) {
        showScanning();
        scanTheme(path);
      }
    } else if (state.equals(Intent.ACTION_MEDIA_EJECT)
        || state.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
      if (themeType < 100) {
        // Drops the pending timeout message before switching to the ejected state.
        timeoutHandler.removeMessages(0);
        showSdcardEjected();
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  /**
   * getData() must be non-null, because the path comes from the intent's URI. Missing extras
   * default to id -1, component type -1 and theme type 2.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appContext = getApplicationContext();
    Intent intent = this.getIntent();
    this.path = intent.getData().getPath().toString();
    themeKey = intent.getStringExtra("key");
    this.themeId = intent.getIntExtra("_id", -1);
    this.componentType = intent.getIntExtra("component_type", -1);
    this.themeType = intent.getIntExtra("theme_type", 2);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.theme_open_dialog);
    actionBar = (ExActionBar) findViewById(R.id.actionbar);
    icon = getResources().getDrawable(
        R.drawable.com_baidu_launcher_thememanager_ui_baiduthemeactivity);
    actionBar.setActionBarIcon(icon);
    actionBar.setActionBarOperVisible(View.GONE);
    actionBar.setActionBarBackVisible(View.GONE);
    this.progressBar = (ProgressBar) findViewById(R.id.scan_progress);
    this.statusText = (TextView) findViewById(R.id.scan_progress_text);
    IntentFilter parseFilter = new IntentFilter();
    parseFilter.addAction("com.baidu.thememanager.ui.parsestatus");
    // Registered before any scan starts, so an early parse result still has a receiver.
    registerReceiver(parseReceiver, parseFilter);
    boolean found = lookupTheme(path, "", this.themeKey, this.themeId,
        this.componentType);

    if (found) {
      openDetail(intent);
    } else {
      scanTheme(this.path);
    }
  }

  /**
   * Removes the pending timeout before unregistering, so it cannot fire after the screen is gone.
   */
  @Override
  public void onDestroy() {
    this.active = false;
    this.timeoutHandler.removeMessages(0);
    unregisterReceiver(this.parseReceiver);
    super.onDestroy();
  }

  /**
   * Closes the scan warning whenever the screen leaves the foreground.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (scanDialog != null) {
      scanDialog.dismiss();
    }
  }

}
