/*
 * Shows one theme's details in a ThemeDetailFragment and lets the user apply or delete it.
 * onCreate reads the theme id and options from the intent and finishes at once when no id is
 * given. Otherwise it starts ThemeDataLoadTask and subscribes to StorageStatusMonitor.
 * showDetailFragment builds the fragment and its ThemeLoader from the theme, the items list and
 * flags held in package-private fields, and it dereferences theme, so theme must be set first.
 * Storage removal or an invalid theme file on resume closes the screen, and the apply task is told
 * to finish it when done. onDestroy releases the loader and unsubscribes.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.thememanager.adapter.ThemeLoader;
import com.baidu.launcher.thememanager.model.ThemeApplyParams;
import com.baidu.launcher.thememanager.model.ThemeInfo;
import com.baidu.launcher.thememanager.util.StorageListener;
import com.baidu.launcher.thememanager.util.StorageStatusMonitor;
import com.baidu.launcher.thememanager.util.ThemeApplyTask;
import com.baidu.launcher.thememanager.util.ThemeConstants;
import com.baidu.launcher.thememanager.util.ThemeOperator;
import com.baidu.launcher.thememanager.util.ThemeQuery;

import java.util.ArrayList;
import java.util.List;

public class ThemeDetailActivity extends BaseFragment implements
    View.OnClickListener, AdapterView.OnItemSelectedListener, StorageListener {
  
  ThemeDetailFragment detailFragment;
  private ThemeDetailReceiver downloadReceiver;
  
  /**
   * Null until loaded. deleteTheme checks it for null, but showDetailFragment and the apply click
   * use it directly, so both need it loaded.
   */
  ThemeInfo theme = null;
  /**
   * Set from COMPONENT_NAMES only when componentType is 0 or more; the apply click runs only while
   * this is null.
   */
  String typeTitle = null;
  String typeKey = null;
  int componentType = -1;
  int themeId = -1;
  String title = "";
  
  /**
   * From the fragment_index extra, default -1, and passed on to the fragment's init.
   */
  int fragmentIndex = -1;
  String path = null;
  /**
   * True when opened from a file through EXTRA_FROM_FILE; the fragment's init receives the
   * negation.
   */
  boolean autoApply = false;
  /**
   * Defaults to 2. Below 100, storage removal closes the screen; above 100 with a path, the file
   * is checked again on each resume. Exactly 100 triggers neither.
   */
  int themeType = 2;
  
  /**
   * A raw list handed to ThemeLoader; its size at the time of the call is the count init receives.
   */
  List items = new ArrayList();
  
  /**
   * Reuses any fragment already held under "theme_detail". Only when none exists is a new one set
   * up with a ThemeLoader, the theme's preview and package paths and preview URL, and then added.
   * A commit after the activity's state has been saved throws IllegalStateException, which is
   * caught and printed.
   */
  final void showDetailFragment(int rate, boolean restored) {
    final FragmentManager fm = getSupportFragmentManager();
    final FragmentTransaction ft = fm.beginTransaction();
    try {
      detailFragment = (ThemeDetailFragment) fm
          .findFragmentByTag("theme_detail");
      if (detailFragment == null) {
        detailFragment = new ThemeDetailFragment();
        ThemeLoader loader = new ThemeLoader(this,
            componentType,
            items, new LocalPreviewClickListener(this));
        loader.setThemeInfo(this.theme.previewPath,
            this.theme.packagePath, "", "",
            0L, theme.previewUrl);
        detailFragment.init(componentType, items.size(), rate,
            this.theme.getPreviewCount(), this, loader,
            restored, fragmentIndex, !autoApply);
        ft.add(R.id.fragment_content,
            detailFragment, "theme_detail");
      }
      if (detailFragment != null) {
        ft.commit();
        fm.executePendingTransactions();
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * The condition reduces to eject or bad removal, since neither is MEDIA_MOUNTED. For example,
   * MEDIA_EJECT with theme type 2 finishes the screen, while with type 150 it only logs.
   */
  @Override
  public void onStorageEvent(String state) {
    if (!state.equals(Intent.ACTION_MEDIA_MOUNTED)
        && (state.equals(Intent.ACTION_MEDIA_EJECT)
        || state.equals(Intent.ACTION_MEDIA_BAD_REMOVAL))) {
      if (themeType < 100) {
        finish();
      }
      DebugLog.info("ThemeDetailActivity", "onChange finish");
    }
  }
  
  /**
   * Returns true only when the delete dialog is shown. A null theme returns false, and theme types
   * below 3 get a toast and return false. Otherwise ThemeOperator shows the dialog with this
   * component, id, key, title and file path.
   */
  public boolean deleteTheme() {
    boolean showAlert = false;
    if (theme != null) {
      // Built-in themes cannot be deleted
      if (this.theme.getThemeType() < 3) {
        Toast.makeText(this,
            this.getResources().getString(R.string.delete_default_theme),
            Toast.LENGTH_SHORT).show();
      } else {
        showAlert = true;
        ThemeOperator.showDeleteDialog(this, new ThemeApplyParams(
            componentType, themeId,
            theme.getKey(), theme.getTitle(), theme.getFilePath(), null,
            3, themeType),
            theme.getTitle());
      }
    }
    return showAlert;
  }
  
  /**
   * Result code 1 with data moves the fragment to the returned "position", default 0: it scrolls
   * there and selects it. Any other code, a missing fragment or null data is ignored.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (resultCode == 1 && detailFragment != null
        && intent != null) {
      detailFragment.position = intent.getIntExtra(
          "position", 0);
      DebugLog.debug("ThemeDetailActivity", "onActivityResult"
          + detailFragment.position);
      detailFragment.scrollTo(detailFragment.position);
      detailFragment.selectItem(detailFragment.position);
    }
  }
  
  /**
   * Only the apply button is handled; any other id is just logged.
   */
  @Override
  public void onClick(View view) {
    DebugLog.info("ThemeDetailActivity", "get id " + view.getId());
    DebugLog.info("ThemeDetailActivity", "r id 2131230945");
    switch (view.getId()) {
    case R.id.apply: {
      StatsReporter.onApplyTheme(this.getApplicationContext());
      ThemeApplyParams apply = new ThemeApplyParams(componentType,
          this.theme.id, this.theme.getKey(),
          this.theme.name, this.theme.getFilePath(), null,
          3, themeType);
      // A component type, meaning typeTitle is set, skips applying altogether.
      if (this.typeTitle == null) {
        // Disabled before the task starts, so further taps on the button cannot start a second
        // apply.
        view.setEnabled(false);
        ThemeApplyTask task = new ThemeApplyTask(this, apply);
        task.setShowProgress(true);
        task.setFinishWhenDone(true);
        task.execute(new Void[] {});
      }
      break;
    }
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.theme_detail_activity);
    Intent intent = this.getIntent();
    this.themeId = intent.getIntExtra("_id", -1);
    this.componentType = intent.getIntExtra("component_type", -1);
    this.title = intent.getStringExtra("title");
    this.themeType = intent.getIntExtra("theme_type", 2);
    autoApply = intent.getBooleanExtra(ThemeConstants.EXTRA_FROM_FILE,
        false);
    this.fragmentIndex = intent.getIntExtra(
        "fragment_index", -1);
    this.path = intent.getStringExtra("path");
    // Without an id there is nothing to load, so the screen closes; the other extras have been
    // read already.
    if (this.themeId == -1) {
      finish();
    } else {
      // componentType indexes COMPONENT_NAMES and COMPONENT_KEYS, so a value of 0 or more must
      // fall inside both arrays.
      if (componentType > -1) {
        typeTitle = ThemeConstants.COMPONENT_NAMES[componentType];
        typeKey = ThemeConstants.COMPONENT_KEYS[componentType];
      }
      new ThemeDataLoadTask(this).execute(new Void[] {});
      StorageStatusMonitor.getInstance().addListener(this);
    }
  }
  
  @Override
  protected void onDestroy() {
    // The loader is released only when both the fragment and its loader exist.
    if (detailFragment != null && detailFragment.loader != null) {
      detailFragment.loader.release();
      detailFragment = null;
    }
    StorageStatusMonitor.getInstance().removeListener(this);
    super.onDestroy();
  }
  
  /**
   * Forwards the spinner position to the fragment; detailFragment must already exist.
   */
  @Override
  public void onItemSelected(AdapterView parent, View view, int position,
      long id) {
    this.detailFragment.selectItem(position);
  }
  
  @Override
  public void onNothingSelected(AdapterView parent) {
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the registration in onResume, which creates a new receiver each time.
    this.unregisterReceiver(downloadReceiver);
    StatsReporter.onPause(this);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    downloadReceiver = new ThemeDetailReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.baidu.thememanager.action.downloadstatechange");
    this.registerReceiver(downloadReceiver, filter);
    // Only theme types above 100 with a path are checked; a file ThemeQuery reports as invalid
    // closes the screen.
    if (themeType > 100 && this.path != null
        && !ThemeQuery.isThemeFileValid(this.getApplicationContext(), path)) {
      finish();
    }
    StatsReporter.onResume(this);
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }
}
