/*
 * App-list folder keeping its AppInfo2 members in a private list behind AppEvent. Members are
 * appended as they arrive, and refresh sorts them by position.
 */
package com.baidu.launcher.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A folder of the app list (item type 11); it holds apps.
 */
public class FolderInfo extends ItemInfo implements AppEvent {
    /**
     * Final and never replaced, so getContents callers always hold the live list.
     */
    private final ArrayList<AppInfo2> contents = new ArrayList<AppInfo2>();

    public FolderInfo() {
        itemType = 11;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getType() {
        return itemType;
    }

    @Override
    public String getTitle() {
        return title == null ? "" : title.toString();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public CharSequence getDisplayName(Context context) {
        return TextUtils.isEmpty(title) ? context.getString(R.string.folder_name) : title;
    }

    @Override
    public ArrayList<AppInfo2> getContents() {
        return contents;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public void add(BaseItem item) {
        // Anything but an AppInfo2 throws ClassCastException; the app goes to the end whatever its
        // position, until refresh runs.
        contents.add((AppInfo2) item);
    }

    @Override
    public void remove(BaseItem item) {
        contents.remove(item);
    }

    @Override
    public void markDirty() {
        // Clears only the member list; the folder's own fields stay.
        contents.clear();
    }

    /** Orders the apps by their position in the folder. */
    public void refresh() {
        Collections.sort(contents, new Comparator<AppInfo2>() {
            @Override
            public int compare(AppInfo2 a, AppInfo2 b) {
                // Ascending by position, so positions 2, 0, 1 become 0, 1, 2; equal positions keep
                // their order, since Collections.sort is stable.
                return a.position - b.position;
            }
        });
    }
}
