/*
 * Loads the theme record off the main thread. On the main thread it then lists the theme's preview
 * folder into the activity's items and shows the detail fragment at page 0.
 */
package com.baidu.launcher.thememanager.ui;

import android.os.AsyncTask;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.model.ThemeInfo;
import com.baidu.launcher.thememanager.util.ThemeQuery;

import java.io.File;
import java.util.Arrays;

/** Reads the detail screen's theme and its previews, then shows them; no such theme closes it. */
class ThemeDataLoadTask extends AsyncTask<Void, Void, ThemeInfo> {
    private final ThemeDetailActivity activity;

    ThemeDataLoadTask(ThemeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ThemeInfo doInBackground(Void... v) {
        return ThemeQuery.loadTheme(activity.getApplicationContext(), activity.themeId);
    }

    @Override
    protected void onPostExecute(ThemeInfo theme) {
        // No record for themeId, such as a theme already deleted, closes the screen.
        if (theme == null) {
            activity.finish();
            return;
        }
        activity.theme = theme;
        // File.list returns null when the preview folder is missing or unreadable, which leaves
        // items empty.
        String[] files = new File(theme.previewPath).list();
        if (files != null) {
            // File.list gives no order, so sorting by name fixes the page order; for example,
            // 01.png comes before 02.png.
            Arrays.sort(files);
            for (String f : files) {
                activity.items.add(theme.previewPath + "/" + f);
            }
        }
        activity.showDetailFragment(0, false);
        // A theme opened from a file is applied at once (its detail shows no Apply button).
        if (activity.autoApply) {
            activity.onClick(activity.findViewById(R.id.apply));
        }
    }
}
