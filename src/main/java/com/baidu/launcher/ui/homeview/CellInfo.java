/*
 * Data holder that CellLayout fills on each touch down; cellX and cellY start at -1 and the spans
 * at 1 until then.
 */
package com.baidu.launcher.ui.homeview;

import android.view.View;

/**
 * What a touch on a CellLayout hit: the item view (null for an empty cell), its cell and screen.
 * The CellLayout keeps it as its tag.
 */
public class CellInfo {
    public View cell;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int screen;
}
