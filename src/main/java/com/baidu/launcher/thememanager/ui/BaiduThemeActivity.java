/*
 * Hosts the theme browser as two tabs, Local and Online, whose pages sit in a ViewPager kept in
 * step with a TabHost by one pager adapter that listens to both. When an external theme manager
 * app is installed and compatible, onCreate starts that app's activity and finishes this one.
 * onCreate inflates the layout and the tab indicators, and must do so before setupTabs. setupTabs
 * reuses fragments the FragmentManager kept, registers both tabs and picks the first tab. The
 * selected tab index lives in the adapter's currentTab field, which onNewIntent and
 * onSaveInstanceState also read and write. A download-state receiver is registered only between
 * onResume and onPause.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.thememanager.util.DeviceUtils;

public class BaiduThemeActivity extends BaseFragment {
  /**
   * Created in setupTabs. It is the pager's adapter, the page-change listener and the tab-change
   * listener at once, and its currentTab field is the one record of the selected tab.
   */
  private ThemePagerAdapter pagerAdapter;
  ViewPager pager;
  TabHost tabHost;
  
  /**
   * Set in three ways: found by tag after recreation, created new in setupTabs, or replaced in
   * onAttachFragment when the FragmentManager attaches an instance.
   */
  ThemeLocalFragment localFragment;
  ThemeOnlineFragment onlineFragment;
  
  private View titleBar;
  private View localIndicator;
  private View onlineIndicator;
  private LayoutInflater inflater;
  /**
   * Set only from onResume to onPause; each resume makes a new receiver.
   */
  private ThemeTabReceiver tabReceiver;
    
  /**
   * Needs pager, tabHost and both indicator views already set by onCreate. The adapter is
   * installed as both listeners before addTab and setCurrentTab, so the first tab selection
   * already reaches it.
   */
  private void setupTabs(Bundle savedInstanceState) {
    final FragmentManager fm = getSupportFragmentManager();
    final FragmentTransaction ft = fm.beginTransaction();
    
    pagerAdapter = new ThemePagerAdapter(this, this);
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(pagerAdapter);
    
    tabHost.setOnTabChangedListener(pagerAdapter);
    tabHost.getTabWidget().setDividerDrawable(null);
    
    // After a configuration change or process restart, the FragmentManager restores fragments, and
    // lookup by tag finds them; on a first launch both lookups return null.
    localFragment = (ThemeLocalFragment) fm
        .findFragmentByTag("local");
    
    onlineFragment = (ThemeOnlineFragment) fm
        .findFragmentByTag("online");
    
    if (localFragment == null) {
      localFragment = new ThemeLocalFragment();
      localFragment.setPosition(-1);
      ft.add(R.id.tab_pager, localFragment, "local");
    }
    
    // Unlike the local one, a new online fragment is not added to the container here, while a
    // restored one is re-attached.
    if (onlineFragment == null) {
      onlineFragment = new ThemeOnlineFragment();
      onlineFragment.setPosition(-1);
    } else {
      ft.attach(onlineFragment);
    }
    
    pagerAdapter.addTab(tabHost.newTabSpec("Local").setIndicator(localIndicator),
        ThemeLocalFragment.class, null);
    
    pagerAdapter.addTab(tabHost.newTabSpec("Online").setIndicator(
        onlineIndicator), ThemeOnlineFragment.class, null);
    
    ft.show(localFragment);
    ft.show(onlineFragment);
    
    // executePendingTransactions runs the commit at once, so the fragments exist before the
    // current tab is chosen below.
    ft.commit();
    fm.executePendingTransactions();
    
    int fragmentIndex = this.getIntent().getIntExtra(
        "fragment_index", -1);
    
    // The first tab defaults to 1 (Online). A fragment_index extra other than -1 takes precedence,
    // then a saved "tab" value. For example, no extra and a saved tab of 0 gives 0, and an extra
    // of 0 wins over a saved 1. Bundle.getInt returns 0 when the key is missing.
    pagerAdapter.currentTab = 1;
    if (fragmentIndex != -1) {
      pagerAdapter.currentTab = fragmentIndex;
    } else if (savedInstanceState != null) {
      pagerAdapter.currentTab = savedInstanceState.getInt("tab");
    }
    tabHost.setCurrentTab(pagerAdapter.currentTab);
  }
  
  /**
   * Keeps localFragment and onlineFragment pointing at whichever instance the FragmentManager
   * attaches, chosen by the fragment's class, including ones it restores.
   */
  @Override
  public void onAttachFragment(Fragment fragment) {
    if (fragment instanceof ThemeLocalFragment) {
      localFragment = (ThemeLocalFragment) fragment;
    } else if (fragment instanceof ThemeOnlineFragment) {
      onlineFragment = (ThemeOnlineFragment) fragment;
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    boolean appExist = DeviceUtils.isThemeManagerInstalled(this);
    boolean payAppExist = DeviceUtils.isThemeManagerCompatible(this);
    // Both checks must pass before this activity hands off to the separate app.
    if (appExist && payAppExist) {
      try {        
        Intent intent = new Intent();
        // Targets the other app's activity by its explicit package and class name.
        intent.setClassName("com.baidu.thememanager.ui",
            "com.baidu.thememanager.ui.BaiduThemeActivity");
        startActivity(intent);
        // finish() only schedules closing, so the layout and tab setup below still run for this
        // instance.
        finish();
      } catch (ClassCastException e) {
        e.printStackTrace();
      }
    }
    
    // The window feature has to be requested before setContentView; the platform rejects feature
    // requests after content is set.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.theme_main_activity);
    
    titleBar = this.findViewById(R.id.theme_title_bar);
    titleBar.setVisibility(View.VISIBLE);
    
    tabHost = (TabHost) findViewById(R.id.tab_host);
    tabHost.setup();
    
    pager = (ViewPager) findViewById(R.id.tab_pager);
    
    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    // The indicators are inflated without a parent and are passed to TabSpec.setIndicator in
    // setupTabs.
    localIndicator = inflater.inflate(R.layout.theme_tab_local, null);
    onlineIndicator = inflater.inflate(R.layout.theme_tab_online, null);
    
    setupTabs(savedInstanceState);
  }
  
  /**
   * Switches tab only for a real index that differs from the current one, so -1 or the tab already
   * shown leaves the UI alone. For example, current tab 1 with an extra of 0 moves both the
   * adapter and the TabHost to tab 0.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    
    int fragmentIndex = intent.getIntExtra("fragment_index", -1);
    if (fragmentIndex != -1
        && fragmentIndex != pagerAdapter.currentTab) {
      pagerAdapter.currentTab = fragmentIndex;
      tabHost.setCurrentTab(pagerAdapter.currentTab);
      tabHost.invalidate();
    }
  }
  
  /**
   * Choosing the detail-component item turns download_warning back on. On the next prepare the
   * menu is then empty, because onPrepareOptionsMenu inflates items only while that flag is false.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    DebugLog.debug("BaiduThemeActivity", "onOptionsItemSelected: ");
    switch (item.getItemId()) {
    case R.id.menu_detail_theme_component: {
      PreferenceManager.getDefaultSharedPreferences(this).edit()
          .putBoolean("download_warning", true).commit();
      break;
    }
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Undoes the registration made in onResume, so each receiver is unregistered in the same visible
   * period it was registered in.
   */
  @Override
  protected void onPause() {
    super.onPause();
    unregisterReceiver(tabReceiver);
    StatsReporter.onPause(this);
  }
  
  /**
   * Rebuilds the menu every time. download_warning defaults to true, so the menu stays empty and
   * hidden (false is returned) until false is stored; only then is the detail menu inflated and
   * shown.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    menu.clear();
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(this);
    boolean wantDownloadWarning = preferences.getBoolean(
        "download_warning", true);
    if (!wantDownloadWarning) {
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(R.menu.theme_detail_menu, menu);
    }
    return !wantDownloadWarning;
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // The receiver listens only for the download-state-change broadcast.
    tabReceiver = new ThemeTabReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.baidu.thememanager.action.downloadstatechange");
    registerReceiver(tabReceiver, filter);
    StatsReporter.onResume(this);
  }
  
  /**
   * Stores the adapter's currentTab under "tab"; setupTabs reads it back on recreation when no
   * fragment_index extra is given.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("tab", pagerAdapter.currentTab);
  }
}
