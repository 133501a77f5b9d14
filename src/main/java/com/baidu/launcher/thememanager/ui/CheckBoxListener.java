/*
 * Shows or hides the remark in the mobile-network warning dialog as its checkbox changes.
 */
package com.baidu.launcher.thememanager.ui;

import android.view.View;
import android.widget.CompoundButton;

/** Ticking "do not warn again" shows the remark on how to turn the warning back on. */
class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    private final ThemeDetailOnlineActivity activity;

    CheckBoxListener(ThemeDetailOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The remark is looked up under the checkbox's direct parent, so the dialog layout must
        // place it there or findViewById returns null.
        View remark = ((View) button.getParent()).findViewById(com.baidu.launcher.R.id.download_remark);
        remark.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
