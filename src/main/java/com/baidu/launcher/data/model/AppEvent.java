/*
 * Common view of both folder kinds, so folder code can read and edit either one. ContainerInfo
 * keeps AppShortcutInfo members and FolderInfo keeps AppInfo2 members, and each add casts to its
 * own type.
 */
package com.baidu.launcher.data.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * A folder, in the app list ({@link FolderInfo}) or on home and in the dock ({@link ContainerInfo}).
 */
public interface AppEvent {
    long getId();

    /** The item type: 2 for a home folder, 11 for an app-list folder. */
    int getType();

    String getTitle();

    void setTitle(String title);

    /** The title, or the default folder name when it has none. */
    CharSequence getDisplayName(Context context);

    /**
     * Both shown implementations return their live list, so edits to it change the folder.
     */
    ArrayList<? extends BaseItem> getContents();

    int getItemCount();

    void add(BaseItem item);

    void remove(BaseItem item);

    /** Empties the folder before its contents are added again. */
    void markDirty();
}
