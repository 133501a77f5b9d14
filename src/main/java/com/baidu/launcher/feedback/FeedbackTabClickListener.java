/*
 * A tap on the feedback tab sets the activity's pager to page 0, which shows the form.
 */
package com.baidu.launcher.feedback;

import android.view.View;

/** The "feedback" tab: shows the form page. */
class FeedbackTabClickListener implements View.OnClickListener {
    private final UserFeedBackFragmentActivity activity;

    FeedbackTabClickListener(UserFeedBackFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pager.setCurrentItem(0);
    }
}
