package com.baidu.launcher.ui.folder;

/**
 * A view that shows a folder: a {@link FolderIcon} on home or in the app list, or a dock item.
 * The open folder and the drag code tell it when the folder's name, contents or drop state change.
 */
public interface FolderItemCallback {
    /** Shows the folder's name (a dock item shows none). */
    void setText(CharSequence text);

    /** Redraws the icon from the folder's current contents. */
    void refreshIcon();

    /** Ends the highlight shown while an item is held over the folder. */
    void hideBubble();

    /** A drop on the folder has ended. */
    void onDropFinished();

    /** A drag over the folder was cancelled. */
    void onDragCancelled();
}
