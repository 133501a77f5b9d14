/*
 * Text watcher that sets an open Folder's editing flag, which FolderKeyListener and FolderEditText
 * check before committing, after any change made while the title field has focus.
 */
package com.baidu.launcher.ui.folder;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the focused title field of an open folder puts the folder in editing mode, so the
 * edit button and Back then commit the title.
 */
class FolderTextWatcher implements TextWatcher {
    private final Folder folder;

    FolderTextWatcher(Folder folder) {
        this.folder = folder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Changes made without focus leave the flag unchanged.
        if (folder.titleEdit.hasFocus()) {
            folder.editing = true;
        }
    }
}
