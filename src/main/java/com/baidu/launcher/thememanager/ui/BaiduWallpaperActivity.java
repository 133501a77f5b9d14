/*
 * Shows wallpapers in Local and Online tabs, built the same way as the theme screen: a ViewPager
 * and a TabHost joined by one WallpaperTabAdapter that listens to both. onCreate inflates the
 * layout and the two tab indicators, then shows the title bar with its logo, icon and More button.
 * After that it calls setupTabs, which needs those views. Here the selected tab is kept by its
 * TabHost tag, not by an index. The tag is saved in onSaveInstanceState and selected again in
 * setupTabs. Back finishes the screen with a fade, and resume and pause only report to
 * StatsReporter.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;

import com.baidu.launcher.R;
import com.baidu.launcher.stats.StatsReporter;

public class BaiduWallpaperActivity extends BaseFragment {
  /**
   * One object serves as pager adapter, page-change listener and tab-change listener, so swipes
   * and tab taps both go to the same place.
   */
  private WallpaperTabAdapter pagerAdapter;
  ViewPager pager;
  TabHost tabHost;
  
  WallpaperOnlineFragment onlineFragment;
  WallpaperLocalFragment localFragment;
  
  private View titleBar;
  private View titleLogo;
  private ImageView titleIcon;
  private Button moreButton;
  
  private View localIndicator;
  private View onlineIndicator;
  private LayoutInflater inflater;
  
  /**
   * Needs tabHost.setup(), the pager and both indicators from onCreate to be done.
   */
  private void setupTabs(Bundle savedInstanceState) {
    final FragmentManager fm = getSupportFragmentManager();
    final FragmentTransaction ft = fm.beginTransaction();
    
    pagerAdapter = new WallpaperTabAdapter(this, this);
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(pagerAdapter);
    
    this.tabHost.setOnTabChangedListener(pagerAdapter);
    this.tabHost.getTabWidget().setDividerDrawable(null);
    
    // Fragments the FragmentManager restored after recreation are found by tag. Only missing ones
    // are created and added to the pager container.
    localFragment = (WallpaperLocalFragment) fm
        .findFragmentByTag("local");
    
    onlineFragment = (WallpaperOnlineFragment) fm
        .findFragmentByTag("online");
    if (localFragment == null) {
      localFragment = new WallpaperLocalFragment();
      ft.add(R.id.tab_pager, localFragment, "local");
    }
    if (onlineFragment == null) {
      onlineFragment = new WallpaperOnlineFragment();
      ft.add(R.id.tab_pager, onlineFragment, "online");
    }
    
    pagerAdapter.addTab(tabHost.newTabSpec("Local").setIndicator(localIndicator),
        ThemeLocalFragment.class, null);
    
    pagerAdapter.addTab(tabHost.newTabSpec("Online").setIndicator(
        onlineIndicator), ThemeOnlineFragment.class, null);
    
    ft.show(localFragment);
    ft.show(onlineFragment);
    // The transaction runs at once, so the fragments exist before a tab is selected below.
    ft.commit();
    fm.executePendingTransactions();
    
    // A recreated activity shows its saved tab; otherwise Online is the tab shown at startup.
    if (savedInstanceState != null) {
      // The saved value is a tab tag such as "Local" or "Online", written by onSaveInstanceState.
      tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
    } else {
      tabHost.setCurrentTab(1);
    }
  }
  
  /**
   * Refreshes the fragment fields when the FragmentManager attaches a fragment, choosing the field
   * by the fragment's class.
   */
  @Override
  public void onAttachFragment(Fragment fragment) {
    if (fragment instanceof ThemeLocalFragment) {
      localFragment = (WallpaperLocalFragment) fragment;
    } else if (fragment instanceof ThemeOnlineFragment) {
      onlineFragment = (WallpaperOnlineFragment) fragment;
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView; the platform rejects window features requested after
    // content is set.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.theme_main_activity);
    
    this.tabHost = (TabHost) findViewById(R.id.tab_host);
    this.tabHost.setup();
    
    this.pager = (ViewPager) findViewById(R.id.tab_pager);
    
    this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    this.localIndicator = inflater.inflate(R.layout.wallpaper_tab_local,
        null);
    this.onlineIndicator = inflater.inflate(R.layout.wallpaper_tab_online,
        null);
    
    this.titleBar = this.findViewById(R.id.title_bar);
    this.titleBar.setVisibility(View.VISIBLE);
    
    this.titleLogo = this.findViewById(R.id.titleBarLogo);
    this.titleLogo.setVisibility(View.VISIBLE);
    
    this.titleIcon = (ImageView) this.findViewById(R.id.titleBarIcon);
    this.titleIcon.setVisibility(View.VISIBLE);
    
    this.moreButton = (Button) this.findViewById(R.id.titleBarMore);
    this.moreButton.setVisibility(View.VISIBLE);
    // The More button gets a listener built with this activity.
    this.moreButton.setOnClickListener(new MoreButtonListener(this));
    setupTabs(savedInstanceState);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first Back press (not key repeats) finishes the activity, with a fade transition.
    // Every other key goes on to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      finish();
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Only passes the call to the superclass, so a new intent neither switches tabs nor replaces the
   * intent getIntent returns.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }
  
  /**
   * Pairs with onResume, so each visible period is reported to StatsReporter.
   */
  @Override
  protected void onPause() {
    super.onPause();
    StatsReporter.onPause(this);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    StatsReporter.onResume(this);
  }
  
  /**
   * Stores the current tab's tag; setupTabs selects it again by tag on recreation.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("tab", tabHost.getCurrentTabTag());
  }
}
