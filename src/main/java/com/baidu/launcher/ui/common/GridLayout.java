/*
 * Exposes the platform GridLayout in this package so launcher views can use it; only the context
 * constructor is offered.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;

/**
 * The platform grid layout, under the name the launcher's views use; its specs, alignments and
 * layout params are the platform's.
 */
public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context) {
        super(context);
    }
}
