/*
 * Back behavior shared by the wallpaper screens; the subclasses only bind it to a particular
 * activity type.
 */
package com.baidu.launcher.thememanager.ui;

import android.app.Activity;
import android.view.View;

import com.baidu.launcher.R;

/** The title bar's back button of the wallpaper screens: closes the screen, sliding out. */
class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        // The override comes right after finish, so the closing screen uses these exit animations
        // instead of the default ones.
        activity.overridePendingTransition(R.anim.exit_left_in, R.anim.exit_right_out);
    }
}
