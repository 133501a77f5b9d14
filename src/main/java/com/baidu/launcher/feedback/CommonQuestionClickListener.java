/*
 * Click handler for the common-questions tab; it moves the activity's pager to page 1 through the
 * activity's pager field.
 */
package com.baidu.launcher.feedback;

import android.view.View;

/** The "common questions" tab: shows the questions page. */
class CommonQuestionClickListener implements View.OnClickListener {
    private final UserFeedBackFragmentActivity activity;

    CommonQuestionClickListener(UserFeedBackFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pager.setCurrentItem(1);
    }
}
