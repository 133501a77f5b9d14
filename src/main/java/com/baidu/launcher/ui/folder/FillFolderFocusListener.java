/*
 * Watches the focus of FillFolder's title field and keeps the folder's editing flag in step with
 * it.
 */
package com.baidu.launcher.ui.folder;

import android.view.View;

/**
 * Focus on FillFolder's title field starts editing it with the keyboard shown; losing the focus
 * ends the editing.
 */
class FillFolderFocusListener implements View.OnFocusChangeListener {
    private final FillFolder fillFolder;

    FillFolderFocusListener(FillFolder fillFolder) {
        this.fillFolder = fillFolder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            fillFolder.editing = true;
            fillFolder.showKeyboard();
        } else if (fillFolder.editing) {
            fillFolder.exitEditMode();
        }
    }
}
