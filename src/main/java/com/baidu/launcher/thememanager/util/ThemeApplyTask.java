/*
 * Switches themes off the UI thread. onPreExecute may show a progress dialog. doInBackground
 * unpacks the theme's wallpaper entries into the cache, sets the first one as the wallpaper, and
 * stores the theme key and path in the default preferences. onPostExecute dismisses the dialog,
 * then either broadcasts the change or shows a failure toast. Call both setters before execute,
 * because the flags are read in onPreExecute and onPostExecute.
 */
package com.baidu.launcher.thememanager.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.model.ThemeApplyParams;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Applies a theme: sets its wallpaper (when the theme file has one), keeps it as the current theme
 * ("current_theme" and "current_theme_path" preferences) and tells the launcher with
 * com.baidu.launcher.theme.changed, which makes it reload.
 */
public class ThemeApplyTask extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;
    private final ThemeApplyParams params;
    /**
     * Read in onPreExecute, so it only has an effect when set before execute.
     */
    private boolean showProgress;
    private boolean finishWhenDone;
    private ProgressDialog progress;

    public ThemeApplyTask(Activity activity, ThemeApplyParams params) {
        this.activity = activity;
        this.params = params;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setFinishWhenDone(boolean finishWhenDone) {
        this.finishWhenDone = finishWhenDone;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progress = ProgressDialog.show(activity, null, activity.getString(R.string.theme_applying));
        }
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        try {
            // A null file path becomes "". unpack then finds no zip and returns an empty list, so
            // the wallpaper is left unchanged, but "" is still saved as the current path.
            String path = params.filePath == null ? "" : params.filePath;
            ArrayList<String> wallpapers = ThemeQuery.unpack(path, "wallpaper/",
                    new File(activity.getCacheDir(), "theme_wallpaper"));
            // unpack returns paths in sorted order, so the alphabetically first wallpaper file is
            // the one used.
            if (!wallpapers.isEmpty()) {
                FileInputStream in = new FileInputStream(wallpapers.get(0));
                WallpaperManager.getInstance(activity).setStream(in);
                in.close();
            }
            // commit writes synchronously, so the preferences are stored before onPostExecute
            // sends the broadcast that makes the launcher reload.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("current_theme", params.key).putString("current_theme_path", path).commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether unpacking, opening the file, setting the wallpaper or saving,
            // ends as false, which shows the toast instead of sending the broadcast.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (progress != null) {
            progress.dismiss();
        }
        if (ok) {
            // The broadcast is restricted to this app's package, so only its own receivers get the
            // reload signal.
            activity.sendBroadcast(new Intent("com.baidu.launcher" + ".theme" + ".changed")
                    .setPackage(activity.getPackageName()));
        } else {
            Toast.makeText(activity, R.string.theme_apply_failed, Toast.LENGTH_SHORT).show();
        }
        // This runs on both outcomes, so the calling screen closes even when applying failed.
        if (finishWhenDone) {
            activity.finish();
        }
    }
}
