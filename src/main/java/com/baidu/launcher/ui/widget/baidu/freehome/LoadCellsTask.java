/*
 * Background task that loads a free-home widget's cells from the database and returns them to the
 * widget on the UI thread.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Reads the stored cells of a widget (by its item id) off the UI thread and hands them to
 * {@link FreeHomeWidget#loadItems}.
 */
class LoadCellsTask extends AsyncTask<Long, Void, ArrayList> {
    private final FreeHomeWidget widget;

    LoadCellsTask(FreeHomeWidget widget) {
        this.widget = widget;
    }

    @Override
    protected ArrayList doInBackground(Long... ids) {
        // Only the first id passed to execute is used.
        return FreeHomeDbHelper.getInstance(widget.getContext()).queryCells(ids[0]);
    }

    @Override
    protected void onPostExecute(ArrayList cells) {
        // Runs on the UI thread, so loadItems can touch the widget's views.
        widget.loadItems(cells);
    }
}
