/*
 * Starts theme and wallpaper downloads through the shared DownloadManager, first making sure one
 * receiver is registered on the application context. The receiver turns progress broadcasts into a
 * percentage and completion broadcasts into a final state. A finished file under the base folder
 * is added as a local theme. Every change ends in changed, which sends an in-app broadcast and
 * notifies the download URI, so screens can follow either one.
 */
package com.baidu.launcher.thememanager.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.launcher.download.core.DownloadManager;
import com.baidu.launcher.download.core.DownloadState;
import com.baidu.launcher.thememanager.model.WallpaperOnlineItem;
import com.baidu.launcher.thememanager.util.StorageUtil;
import com.baidu.launcher.thememanager.util.ThemeConstants;
import com.baidu.launcher.thememanager.util.ThemeQuery;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Theme and wallpaper downloads: starts them through {@link DownloadManager}, keeps their state in
 * step with the download broadcasts, registers a finished theme file as a local theme, and tells
 * the theme screens (com.baidu.thememanager.action.downloadstatechange and a change of
 * {@link ThemeConstants#DOWNLOAD_URI}).
 */
public class DownloadHelper {
    private static BroadcastReceiver receiver;
    /**
     * The application context the receiver is registered on. A different context makes listen
     * register again.
     */
    private static Context registeredOn;

    /** Fetches the theme at url into dir (the file keeps the URL's name). */
    public static long download(Context context, String url, String dir, String title) {
        // Listening is set up before the start, so broadcasts for the new download are caught.
        listen(context);
        // The target is dir plus the text after the URL's last slash, so dir must end with a
        // separator. A URL ending in /a.zip with dir themes/ gives themes/a.zip.
        long id = DownloadManager.getInstance().start(context, url, dir + url.substring(url.lastIndexOf('/') + 1), title);
        changed(context);
        return id;
    }

    /** Fetches the wallpaper into the wallpaper folder under its name. */
    public static long downloadWallpaper(Context context, WallpaperOnlineItem item, int index)
            throws MalformedURLException {
        // Parsing through URL makes a malformed address throw before anything starts.
        String url = new URL(item.getImageUrl()).toString();
        listen(context);
        long id = DownloadManager.getInstance().start(context, url, StorageUtil.getWallpaperPath(item.getName()),
                item.getTitle());
        changed(context);
        return id;
    }

    /** The running download into dir, -1 for none; mimeType names what is fetched. */
    public static long findDownloadId(Context context, String dir, String mimeType) {
        return DownloadManager.getInstance().findId(dir);
    }

    public static void cancel(Context context, long id, boolean done) {
        DownloadManager.getInstance().cancel(context, id);
        // After the cancel, the stored state is rewritten and the screens are told; done chooses
        // finished or not downloaded.
        updateDownloadState(context, id, done);
    }

    /** Marks the download with id done (1) or not downloaded (0) and tells the screens. */
    public static void updateDownloadState(Context context, long id, boolean done) {
        String url = DownloadManager.getInstance().getUrl(id);
        if (url != null) {
            // Done writes state 1 with progress 100; otherwise state 0 with progress 0. An id the
            // manager no longer knows skips this step, but the screens are still told.
            DownloadManager.getInstance().setState(url, done ? 1 : 0, done ? 100 : 0, done ? 0 : 1);
        }
        changed(context);
    }

    private static void changed(Context context) {
        context.sendBroadcast(new Intent("com.baidu.thememanager.action.downloadstatechange")
                .setPackage(context.getPackageName()));
        // The broadcast is limited to this app's package; the content change reaches observers of
        // DOWNLOAD_URI.
        context.getContentResolver().notifyChange(ThemeConstants.DOWNLOAD_URI, null);
    }

    private static synchronized void listen(Context context) {
        Context app = context.getApplicationContext();
        // Registers only once per application context; repeat calls return here.
        if (receiver != null && registeredOn == app) {
            return;
        }
        registeredOn = app;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                long id = intent.getLongExtra("extra_id", -1);
                String url = DownloadManager.getInstance().getUrl(id);
                // A broadcast without an id, or for a download the manager does not know, is
                // ignored.
                if (url == null) {
                    return;
                }
                DownloadState state = DownloadManager.getInstance().getState(url, null);
                if ("com.baidu.launcher.download_progress".equals(intent.getAction())) {
                    long total = intent.getLongExtra("extra_total", 0);
                    long current = intent.getLongExtra("extra_current", 0);
                    if (state.state == 2 && total > 0) {
                        // Progress is counted only while the state is 2 and a total is known. For
                        // example, 512 of 2048 bytes gives 25. The arithmetic is done in long
                        // before the cast, so large sizes do not overflow.
                        state.progress = (int) (current * 100 / total);
                        changed(c);
                    }
                    return;
                }
                // A result of 0 means success. A missing extra defaults to 1, so it counts as
                // failure.
                boolean ok = intent.getIntExtra("extra_result", 1) == 0;
                // Only a finished file under the base folder is registered as a theme, with type
                // 3. Other files just get their state updated.
                if (ok && state.path != null && state.path.startsWith(StorageUtil.getBaseDir())) {
                    ThemeQuery.addTheme(c, state.path, 3);
                }
                updateDownloadState(c, id, ok);
            }
        };
        IntentFilter filter = new IntentFilter("com.baidu.launcher.download_progress");
        filter.addAction("com.baidu.launcher.download_completed");
        app.registerReceiver(receiver, filter);
    }
}
