/*
 * Forwards a tap to the cell's userActionListener, passing the cell rather than the tapped view.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.view.View;

/** Passes a tap on a cell to the bar that placed it. */
class CellClickListener implements View.OnClickListener {
    private final SwitchCell cell;

    CellClickListener(SwitchCell cell) {
        this.cell = cell;
    }

    @Override
    public void onClick(View v) {
        // A cell with no listener ignores taps.
        if (cell.userActionListener != null) {
            cell.userActionListener.onCellClick(cell);
        }
    }
}
