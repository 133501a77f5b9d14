/*
 * Keeps a TabHost and a ViewPager in step. Each addTab call adds a tab and a page fragment class
 * with its arguments. Choosing a tab moves the pager, and swiping the pager selects the tab.
 * Fragments are created on demand through getItem and remembered by position.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Joins a TabHost to a ViewPager: each tab is a fragment page; choosing a tab turns the pager,
 * turning the pager selects the tab.
 */
class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {
    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    /**
     * classes and args are parallel lists indexed by tab position; addTab appends to both
     * together.
     */
    private final ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
    private final ArrayList<Bundle> args = new ArrayList<Bundle>();
    /**
     * Holds the fragments made in getItem, so only those fragments can be found by position.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.tabHost = tabHost;
        this.viewPager = pager;
        tabHost.setOnTabChangedListener(this);
        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec spec, Class<?> clss, Bundle arg) {
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                // The tab content is an empty zero-size view, because the pager shows the real
                // page.
                View v = new View(context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        classes.add(clss);
        args.add(arg);
        tabHost.addTab(spec);
        // Tells the pager a page was added, so it can show the new tab's page.
        notifyDataSetChanged();
    }

    public int getTabCount() {
        return classes.size();
    }

    /** The fragment of a tab, or null while the pager has not made it. */
    public Fragment getFragment(int position) {
        // FragmentPagerAdapter calls getItem only for a page it has no fragment for, so a fragment
        // restored by the FragmentManager is never stored here.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The class name and arguments are those given to addTab for this position.
        Fragment fragment = Fragment.instantiate(context, classes.get(position).getName(), args.get(position));
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void onTabChanged(String tabId) {
        // The two listeners call each other. The exchange stops because each side does nothing
        // when asked for the position it already shows.
        viewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe sets the tab, which calls onTabChanged, which finds the pager already on that
        // page.
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
