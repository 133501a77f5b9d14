/*
 * Implemented by the bar; the long-press return value decides whether the press is consumed.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.view.View;

/**
 * The bar that placed a switch cell, told when the cell is tapped or long-pressed.
 */
public interface CellActionListener {
    void onCellClick(View cell);

    boolean onCellLongClick(View cell);
}
