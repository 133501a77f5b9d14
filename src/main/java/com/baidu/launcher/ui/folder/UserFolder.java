/*
 * Folder subclass that fills its grid through a ShortcutsAdapter over the bound info's contents,
 * and after a successful drag out removes the pending item from the folder info and redraws the
 * icon before refreshing the grid.
 */
package com.baidu.launcher.ui.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.data.model.BaseItem;

import java.util.ArrayList;

/**
 * The open folder's panel (layout user_folder). Its grid shows the folder's items, then the cell
 * that opens the folder editor. An item dragged out of it and dropped elsewhere leaves the folder.
 */
public class UserFolder extends Folder {

    public UserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(FolderItemCallback view, AppEvent info) {
        super.bind(view, info);
        // getContents must return an ArrayList, or the cast throws.
        setContentAdapter(new ShortcutsAdapter(context,
                (ArrayList<BaseItem>) info.getContents(), true));
    }

    /**
     * A drop anywhere else takes the item out of this folder (the target has saved it in its new
     * place) and the folder's icon is redrawn.
     */
    @Override
    public void onDropCompleted(View target, boolean success) {
        super.onDropCompleted(target, success);
        if (success) {
            folderInfo.remove(pendingItem);
            folderView.refreshIcon();
        }
        // Runs whether or not the drop succeeded.
        refreshAdapter();
    }
}
