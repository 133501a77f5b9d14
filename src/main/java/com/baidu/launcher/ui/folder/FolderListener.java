/*
 * Callback interface that receives clicks on an open folder's items, with the clicked view and its
 * item.
 */
package com.baidu.launcher.ui.folder;

import android.view.View;

import com.baidu.launcher.data.model.BaseItem;

/**
 * Takes the clicks on the items of an open folder instead of the folder launching them.
 */
public interface FolderListener {
    void onFolderItemClick(View view, BaseItem item);
}
