/*
 * Follows the page shown in the full-screen online preview viewer. It saves position on the
 * activity so later readers see the last page selected, and it moves the indicator to match.
 */
package com.baidu.launcher.thememanager.ui;

import android.support.v4.view.ViewPager;

/** Keeps the online full-screen viewer's position and indicator on the page shown. */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final ThemeDetailFullScreenOnline activity;

    PageChangeListener(ThemeDetailFullScreenOnline activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.position = position;
        activity.indicator.setCurrentDetail(position);
    }
}
