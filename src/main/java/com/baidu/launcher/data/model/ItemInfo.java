/*
 * Fields common to app-list entries, plus writeToValues, which fills the app-list table and which
 * AppInfo2 extends.
 */
package com.baidu.launcher.data.model;

import android.content.ContentValues;
import android.content.Context;

/**
 * An item of the app list: an app ({@link AppInfo2}) or a folder ({@link FolderInfo}). Preset
 * items come from the recommendation data and carry its download details.
 */
public class ItemInfo extends BaseItem {
    public String packageName;
    public boolean visible = true;
    /** A preset app that is not installed yet: it holds a place in the list. */
    public boolean placeholder;
    public long presetId;
    public String apkUrl;
    public String description;
    public long strategyKey;

    /** Writes the columns of the app-list table. */
    public void writeToValues(ContentValues values, Context context) {
        values.put("title", title == null ? null : title.toString());
        values.put("container", container);
        values.put("itemType", itemType);
        // The column names differ from the fields: position is stored as sort_index and
        // launchCount as clickCount; visible is written as 1 or 0.
        values.put("sort_index", position);
        values.put("visible", visible ? 1 : 0);
        values.put("clickCount", launchCount);
        values.put("presetID", presetId);
    }
}
