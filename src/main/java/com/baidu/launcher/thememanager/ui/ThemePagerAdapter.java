/*
 * Links a TabHost and a ViewPager so that each follows the other: a tab change moves the pager and
 * a page swipe changes the tab, with currentTab holding the shared index. Tabs get empty content
 * views, since the visible content is each position's fragment, which instantiateItem adds to the
 * pager once through the fragment manager.
 */
package com.baidu.launcher.thememanager.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Keeps the tab host and the pager of the theme screen in step. Page 0 is the local fragment,
 * page 1 the online one; each page is its fragment's view, which the fragment manager puts in the
 * pager. A fragment not yet added is added here.
 */
class ThemePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener,
        TabHost.OnTabChangeListener, TabHost.TabContentFactory {
    private final FragmentActivity activity;
    private final TabHost tabHost;
    private final ViewPager pager;
    private final ArrayList<String> tags = new ArrayList<String>();
    /**
     * Set only by the two-argument constructor; the three-argument one leaves it null, so a
     * subclass built that way supplies its own getFragment.
     */
    private BaiduThemeActivity owner;
    int currentTab;

    ThemePagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.pager = pager;
    }

    ThemePagerAdapter(FragmentActivity activity, BaiduThemeActivity owner) {
        this(activity, owner.tabHost, owner.pager);
        this.owner = owner;
    }

    Fragment getFragment(int position) {
        return position == 0 ? owner.localFragment : owner.onlineFragment;
    }

    /** Adds a tab; its page is the fragment of its position. */
    void addTab(TabHost.TabSpec spec, Class<?> fragmentClass, android.os.Bundle args) {
        // The tab's own content comes from createTabContent, an empty view, since the page shows
        // the content.
        spec.setContent(this);
        tags.add(spec.getTag());
        tabHost.addTab(spec);
        notifyDataSetChanged();
    }

    @Override
    public View createTabContent(String tag) {
        View v = new View(activity);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = getFragment(position);
        // getId() stays 0 until the fragment is added to a container, so a fragment already added
        // or still pending is not added twice when the pager asks for the page again.
        if (!f.isAdded() && f.getId() == 0) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), f, position == 0 ? "local" : "online").commit();
        }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Each handler passes on an index the other side already holds, so the echo back from the
        // pager or tab host does not start another round.
        currentTab = tabHost.getCurrentTab();
        pager.setCurrentItem(currentTab);
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
