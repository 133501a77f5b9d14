/*
 * AsyncTask that calls AppsDataManager.getApps in the background and discards its return; back on
 * the main thread it removes the loading progress bar from the view's parent and switches the view
 * to its apps mode with true.
 */
package com.baidu.launcher.ui.homeview;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.launcher.R;
import com.baidu.launcher.data.AppsDataManager;

/**
 * Loads the installed apps off the main thread for a DoubleClickSelectView, then removes the
 * progress bar the view put beside it and shows the apps.
 */
class LoadAppsTask extends AsyncTask<Void, Void, Void> {
    private final DoubleClickSelectView view;

    LoadAppsTask(DoubleClickSelectView view) {
        this.view = view;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AppsDataManager.getInstance(view.getContext()).getApps();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The view must still have a ViewGroup parent when the task finishes, or the cast or the
        // lookup fails.
        ViewGroup parent = (ViewGroup) view.getParent();
        View progress = parent.findViewById(R.id.loading_progressbar);
        if (progress != null) {
            parent.removeView(progress);
        }
        view.switchMode(DoubleClickSelectView.TYPE_APPS, true);
    }
}
