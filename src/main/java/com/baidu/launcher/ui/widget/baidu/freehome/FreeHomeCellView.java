/*
 * Image view for one free-home cell that shows its icon at half opacity in edit mode.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.content.Context;
import android.widget.ImageView;

/**
 * The icon of one free-home cell; in the home edit mode it is dimmed.
 */
public class FreeHomeCellView extends ImageView {

    public FreeHomeCellView(Context context) {
        super(context);
        // FIT_CENTER scales the icon to fit the cell and keeps its aspect ratio.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setEdit(boolean edit) {
        setAlpha(edit ? 0.5f : 1f);
    }
}
