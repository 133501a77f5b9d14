/*
 * Grid placement shared by home items. writeToValues fills the home-table columns, and subclasses
 * call it first before adding their own.
 */
package com.baidu.launcher.data.model;

import android.content.ContentValues;
import android.content.Context;

/**
 * An item on a home page or in the dock: shortcut, folder or widget. It takes spanX by spanY
 * cells from (cellX, cellY); in the dock, cellX is its slot.
 */
public class BaseItemInfo extends BaseItem {
    public int cellX;
    public int cellY;
    public int spanX = 1;
    public int spanY = 1;
    /** Number shown on the item's badge; none when 0. */
    public int badgeCount;
    public int dragState;

    /** Writes the columns of the home table. */
    public void writeToValues(ContentValues values, Context context) {
        // A null title is written as a null column, not the text "null".
        values.put("title", title == null ? null : title.toString());
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }
}
