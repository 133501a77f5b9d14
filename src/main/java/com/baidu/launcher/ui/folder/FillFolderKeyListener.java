/*
 * Key listener for FillFolder's title field: while the folder is editing, Enter is consumed on
 * both press and release, and only the release ends edit mode.
 */
package com.baidu.launcher.ui.folder;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter on FillFolder's title field ends editing and keeps the typed name.
 */
class FillFolderKeyListener implements View.OnKeyListener {
    private final FillFolder fillFolder;

    FillFolderKeyListener(FillFolder fillFolder) {
        this.fillFolder = fillFolder;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys, or Enter while not editing, return false so the field handles them as usual.
        if (keyCode != KeyEvent.KEYCODE_ENTER || !fillFolder.editing) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            fillFolder.exitEditMode();
        }
        return true;
    }
}
