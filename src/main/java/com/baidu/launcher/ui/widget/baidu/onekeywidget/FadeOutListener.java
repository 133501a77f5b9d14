/*
 * When an app's fade-out animation ends, removes that app from the popup's list and redraws the
 * grid.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.view.animation.Animation;

/** A killed app has faded out: it leaves the grid. */
class FadeOutListener implements Animation.AnimationListener {
    private final PopupActivity activity;
    private final AppItemTag app;

    FadeOutListener(PopupActivity activity, AppItemTag app) {
        this.activity = activity;
        this.app = app;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The activity's list is changed first. The grid holds its own copy, so refreshList is
        // needed to show the removal.
        activity.apps.remove(app);
        activity.refreshList();
    }
}
