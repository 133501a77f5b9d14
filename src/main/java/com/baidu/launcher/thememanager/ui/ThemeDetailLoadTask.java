/*
 * Fills the full-screen preview viewer in two steps: doInBackground lists the file names in the
 * viewer's folder off the main thread, and onPostExecute, on the main thread, turns them into full
 * paths, builds the page adapter and wires the pager and page indicator. All state lives on the
 * viewer activity, which the task reads and writes directly, so it must run after that activity's
 * path, pager and indicator are set.
 */
package com.baidu.launcher.thememanager.ui;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.launcher.thememanager.adapter.ThemeLoader;

import java.io.File;
import java.util.Arrays;

/** Lists the preview pictures in the full-screen viewer's folder and shows them. */
class ThemeDetailLoadTask extends AsyncTask<Void, Void, String[]> {
    private final ThemeDetailFullScreen activity;

    ThemeDetailLoadTask(ThemeDetailFullScreen activity) {
        this.activity = activity;
    }

    @Override
    protected String[] doInBackground(Void... v) {
        // list() gives null when the path is not a readable folder; the null is passed on, and the
        // post step then adds no paths.
        String[] files = new File(activity.path).list();
        if (files != null) {
            Arrays.sort(files);
        }
        return files;
    }

    @Override
    protected void onPostExecute(String[] files) {
        for (int i = 0; files != null && i < files.length; i++) {
            activity.previewList.add(activity.path + "/" + files[i]);
        }
        activity.adapter = new ThemeLoader(activity, activity.componentType, activity.previewList, activity);
        activity.adapter.setItemInfo(activity.author, activity.version, "", "", 0, activity.themeSize);
        activity.pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                activity.position = position;
                activity.indicator.setCurrentDetail(position);
            }
        });
        activity.pager.setAdapter(activity.adapter);
        activity.pager.setCurrentItem(activity.position, false);
        // One extra indicator dot when componentType is -1, e.g. 3 previews give 4 dots.
        activity.indicator.setIndicator(activity.previewList.size() + (activity.componentType == -1 ? 1 : 0));
        activity.indicator.setCurrentDetail(activity.position);
        activity.indicator.setVisibility(View.VISIBLE);
    }
}
