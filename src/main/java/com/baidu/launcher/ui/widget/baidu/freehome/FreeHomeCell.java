/*
 * Plain data for one free-home cell. Fields are public and set directly by the database helper and
 * the widget.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.content.Intent;

/**
 * One cell of a free-home widget: its place as fractions of the widget's area, its icon size in
 * dp, and the app it starts (null while empty). Stored by {@link FreeHomeDbHelper}.
 */
public class FreeHomeCell {
    /**
     * -1 until saveCells stores the row and keeps the id insert returns; updateCell matches rows
     * on it.
     */
    public long id = -1;
    public long widgetId;
    public float xRatio;
    public float yRatio;
    public int size;
    public Intent intent;
    /** The template's background name, the same in every cell of one widget. */
    public String background;
}
