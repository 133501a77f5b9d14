/*
 * EditText that looks at Back before the input method does: once a Folder is attached and editing,
 * releasing Back commits the title and consumes the key.
 */
package com.baidu.launcher.ui.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Title field of a folder. Back, while the folder's title is being edited, commits the title
 * before the keyboard sees the key.
 */
public class FolderEditText extends EditText {
    /**
     * Null until setFolder is called; while null, every key falls through to the default handling.
     */
    private Folder folder;

    public FolderEditText(Context context) {
        super(context);
    }

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release commits, so the Back press itself still goes through super.
        if (folder != null && folder.isEditing() && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            folder.commitTitle(true);
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
