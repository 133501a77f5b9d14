/*
 * Text watcher on FillFolder's title field that sets the folder's editing flag after any change
 * made while the field has focus; nothing here clears the flag.
 */
package com.baidu.launcher.ui.folder;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in FillFolder's focused title field puts it in editing mode, so the next click ends the
 * editing first.
 */
class FillFolderTextWatcher implements TextWatcher {
    private final FillFolder fillFolder;

    FillFolderTextWatcher(FillFolder fillFolder) {
        this.fillFolder = fillFolder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Changes made while the field lacks focus leave the flag as it was.
        if (fillFolder.titleEdit.hasFocus()) {
            fillFolder.editing = true;
        }
    }
}
