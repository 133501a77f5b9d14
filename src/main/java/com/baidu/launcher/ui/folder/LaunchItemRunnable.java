/*
 * Runnable that increments a folder item's launchCount and writes the item through ItemDatabase,
 * using the folder's context to get the database instance.
 */
package com.baidu.launcher.ui.folder;

import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.data.model.BaseItemInfo;

/**
 * Counts one launch of a shortcut in a folder and saves the count to its row, off the UI thread.
 */
class LaunchItemRunnable implements Runnable {
    private final Folder folder;
    private final BaseItem item;

    LaunchItemRunnable(Folder folder, BaseItem item) {
        this.folder = folder;
        this.item = item;
    }

    @Override
    public void run() {
        // The item must be a BaseItemInfo, or the cast below throws.
        item.launchCount++;
        ItemDatabase.getInstance(folder.getContext()).updateItem((BaseItemInfo) item);
    }
}
