package com.baidu.launcher.ui.common;

import android.view.View;

/**
 * The screen that holds a SelectAppPagedView.
 */
public interface SelectAppListener {
    /** The items are loaded; SelectAppPagedView.getAllItems lists them. */
    void onAllAppsLoaded();

    /** An item view was tapped; its tag is its SelectAppItem. */
    void onItemClick(View view);
}
