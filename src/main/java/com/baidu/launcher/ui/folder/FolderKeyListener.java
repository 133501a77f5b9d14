/*
 * Key listener for an open Folder's title field: while the folder is editing, Enter is consumed on
 * press and release, and the release commits the title with argument true.
 */
package com.baidu.launcher.ui.folder;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter on the title field of an open folder commits the title being edited.
 */
class FolderKeyListener implements View.OnKeyListener {
    private final Folder folder;

    FolderKeyListener(Folder folder) {
        this.folder = folder;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER || !folder.isEditing()) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            folder.commitTitle(true);
        }
        return true;
    }
}
