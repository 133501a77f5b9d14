/*
 * Catalogue entry for an offered widget. Nothing is computed here, and the size defaults to a
 * single cell.
 */
package com.baidu.launcher.data.model;

import android.content.ComponentName;

/**
 * Description of a widget the launcher offers: its type (-1 for the entry of the system widgets),
 * size in cells, title and layouts.
 */
public class WidgetInfo {
    public int type;
    public int spanX = 1;
    public int spanY = 1;
    public int titleRes;
    public int layoutId;
    /** Layout used when requiredActivity is not installed. */
    public int defaultLayoutId;
    public ComponentName requiredActivity;
    /** Activity that configures the widget before it is placed, or null. */
    public ComponentName configActivity;
}
