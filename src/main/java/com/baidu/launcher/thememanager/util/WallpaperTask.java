/*
 * Sets the wallpaper on a background thread from paths[0], then reports the outcome to the
 * callback from onPostExecute on the UI thread. paths[0] is opened as an asset when type is 4 and
 * as a file for any other type.
 */
package com.baidu.launcher.thememanager.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Sets the wallpaper from a file, or for type 4 (built in) from an asset path, then tells the
 * callback.
 */
public class WallpaperTask extends AsyncTask<String, Void, Boolean> {
    /** Told on the UI thread whether the wallpaper was set. */
    public interface Callback {
        void onWallpaperSet(boolean success);
    }

    private final Context context;
    private final int type;
    private final Callback callback;

    public WallpaperTask(Context context, int type, Callback callback) {
        this.context = context;
        this.type = type;
        this.callback = callback;
    }

    public WallpaperTask(Context context, Callback callback) {
        // Uses type 0, so paths[0] is always read as a file.
        this(context, 0, callback);
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        try {
            // Only the first argument passed to execute is used. Calling execute with no argument
            // throws here and is reported as false.
            InputStream in = type == 4 ? context.getAssets().open(paths[0]) : new FileInputStream(paths[0]);
            try {
                WallpaperManager.getInstance(context).setStream(in);
            } finally {
                // The stream is closed whether or not setStream succeeds.
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The callback is invoked unconditionally, once per run, with the result.
        callback.onWallpaperSet(success);
    }
}
