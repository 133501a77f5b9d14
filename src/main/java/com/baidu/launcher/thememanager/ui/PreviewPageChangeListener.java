/*
 * Follows the preview shown on the store page. currentPosition is where the full-screen viewer
 * later opens, and the indicator moves to match.
 */
package com.baidu.launcher.thememanager.ui;

import android.support.v4.view.ViewPager;

/** Keeps the store page's position and indicator on the preview shown. */
class PreviewPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final ThemeDetailOnlineActivity activity;

    PreviewPageChangeListener(ThemeDetailOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPosition = position;
        activity.indicator.setCurrentDetail(position);
    }
}
