/*
 * Callbacks a preset widget view receives from the frame that holds it, one for each event in its
 * item's life on home.
 */
package com.baidu.launcher.ui.widget.baidu;

import android.content.Intent;

import com.baidu.launcher.data.model.LauncherItem;

/**
 * A preset widget's view, told by the BaiduWidgetView that holds it what happens to its item.
 */
public interface WidgetListener {
    /** The widget leaves the home screen for good. */
    void onDetach();

    /** A broadcast meant for this widget. */
    void onIntentReceived(Intent intent);

    /** The widget was restored from its saved item. */
    void onItemAttached(LauncherItem item);

    /** The widget was just added; intent is its configure activity's result (may be null). */
    void onItemLaunched(LauncherItem item, Intent intent);

    /** The item is being removed; rollback undoes what onItemLaunched set up. */
    void onItemRemoved(LauncherItem item, boolean rollback);

    /**
     * Forwarded from the frame's onPause and onResume when the home screen pauses or resumes.
     */
    void onPause();

    void onResume();
}
