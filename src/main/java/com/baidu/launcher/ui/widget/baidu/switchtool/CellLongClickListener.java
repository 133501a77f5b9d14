/*
 * Forwards a long press to the cell's userActionListener and returns its answer.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.view.View;

/** Passes a long press on a cell to the bar that placed it. */
class CellLongClickListener implements View.OnLongClickListener {
    private final SwitchCell cell;

    CellLongClickListener(SwitchCell cell) {
        this.cell = cell;
    }

    @Override
    public boolean onLongClick(View v) {
        // With no listener this returns false, so the press is not consumed and counts as
        // unhandled.
        return cell.userActionListener != null && cell.userActionListener.onCellLongClick(cell);
    }
}
