/*
 * Reads the bar's returnFragmentIndex when back is tapped. Unless it is -1, it calls
 * returnToParent with that index, then always finishes the activity.
 */
package com.baidu.launcher.thememanager.view;

import android.app.Activity;
import android.view.View;

/**
 * The action bar's back button: goes back to the theme tab set with setReturnFragmentIndex, if
 * any, and closes the screen that shows the bar.
 */
class BackClickListener implements View.OnClickListener {
    private final ExActionBar actionBar;

    BackClickListener(ExActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onClick(View v) {
        // This cast needs the action bar to have been created with an Activity as its context.
        Activity activity = (Activity) actionBar.getContext();
        if (actionBar.returnFragmentIndex != -1) {
            actionBar.returnToParent(activity, actionBar.returnFragmentIndex);
        }
        activity.finish();
    }
}
