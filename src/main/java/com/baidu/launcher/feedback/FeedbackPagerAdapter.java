/*
 * Supplies the two pages of the feedback screen to a pager. Each fragment it creates is also
 * written into the activity's field for that page, so the activity can reach the page the pager
 * holds.
 */
package com.baidu.launcher.feedback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of UserFeedBackFragmentActivity: 0 the feedback form, 1 the common questions.
 * Each page it makes is kept in the activity's field for it.
 */
class FeedbackPagerAdapter extends FragmentPagerAdapter {
    private final UserFeedBackFragmentActivity activity;

    FeedbackPagerAdapter(UserFeedBackFragmentActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Position 0 gives the form. Every other position gives the questions page, and
            // getCount limits positions to 0 and 1.
            return activity.feedbackFragment = new FeedbackFormFragment();
        }
        return activity.questionFragment = new CommonQuestionFragment();
    }
}
