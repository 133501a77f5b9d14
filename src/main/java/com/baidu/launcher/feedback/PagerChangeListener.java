/*
 * Copies the pager's selected page into the activity by storing its index and marking only its tab
 * as selected.
 */
package com.baidu.launcher.feedback;

import android.support.v4.view.ViewPager;

/** Keeps the activity's current page and marks the tab of the page shown. */
class PagerChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final UserFeedBackFragmentActivity activity;

    PagerChangeListener(UserFeedBackFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPage = position;
        // A position other than 0 or 1 would leave both tabs unselected.
        activity.feedbackTab.setSelected(position == 0);
        activity.commonQuestionTab.setSelected(position == 1);
    }
}
