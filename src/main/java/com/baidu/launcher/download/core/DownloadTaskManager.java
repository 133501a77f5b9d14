/*
 * Runs each download on its own thread. addDownloadTask takes the next id. The thread checks Wi-Fi
 * when asked, then streams the response into the file, broadcasting progress and updating the
 * optional notification. It then clears that notification and always broadcasts completion. cancel
 * only marks the id, and the copy loop checks that mark between reads; the id counter and the mark
 * set are guarded by the instance lock.
 */
package com.baidu.launcher.download.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.launcher.ui.common.DownloadAlert;
import com.baidu.launcher.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

/**
 * The launcher's downloader: each task fetches a URL into a file on its own thread and
 * broadcasts "com.baidu.launcher.download_progress" (extra_id, extra_total, extra_current) as it
 * goes and "com.baidu.launcher.download_completed" (extra_id, extra_result 0 when the file is
 * complete, 1 when it failed or was cancelled, extra_dest_path, extra_notify_type) at the end.
 */
public class DownloadTaskManager {
    private static DownloadTaskManager instance;

    /**
     * Ids start at 1 and only grow, so -1 stays free to mean none; they start over when the
     * process starts.
     */
    private long nextId = 1;
    /**
     * Read by the worker threads through isCancelled, under the same lock that cancel takes.
     */
    private final HashSet<Long> cancelled = new HashSet<Long>();

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /** Starts fetching url into path; returns the task's id. */
    public long addDownloadTask(Context context, String url, String path, String title) {
        // Defaults: no category or description, no notification, any network, and notify type -1.
        return addDownloadTask(context, url, path, "", title, "", false, false, -1);
    }

    /**
     * Starts fetching url into path; returns the task's id. When visible, a status bar
     * notification (title, description) shows the progress; when wifiOnly, the task fails unless
     * Wi-Fi is up. notifyType goes out with the completion broadcast (extra_notify_type, -1 none)
     * for its receivers; category names what is fetched ("application" for an APK).
     */
    public synchronized long addDownloadTask(final Context context, final String url, final String path,
            String category, final String title, final String description, final boolean visible,
            final boolean wifiOnly, final int notifyType) {
        // Taken under the lock, so two callers never share an id. Cast to int, the id also serves
        // as the notification id and as the PendingIntent request code.
        final long id = nextId++;
        // The application context is kept because the thread can outlive the caller.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Short-circuit: with wifiOnly and no Wi-Fi, nothing is fetched and the result is
                // 1. A null title tells download to post no notification.
                boolean ok = (!wifiOnly || NetworkUtils.isWifiAvailable(app))
                        && download(app, id, url, path, visible ? title : null, description);
                // The notification is removed whether the task succeeded, failed or was cancelled.
                if (visible) {
                    ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) id);
                }
                Intent done = new Intent("com.baidu.launcher.download_completed");
                // Limited to this app's package, so only its own receivers get it.
                done.setPackage(app.getPackageName());
                done.putExtra("extra_id", id);
                done.putExtra("extra_result", ok ? 0 : 1);
                // The path is sent even on failure, when the file was deleted or never written.
                done.putExtra("extra_dest_path", path);
                done.putExtra("extra_notify_type", notifyType);
                app.sendBroadcast(done);
            }
        }, "download-" + id).start();
        return id;
    }

    /** Stops the task; its file is dropped. */
    public synchronized void cancel(Context context, long id) {
        cancelled.add(id);
    }

    private synchronized boolean isCancelled(long id) {
        return cancelled.contains(id);
    }

    private boolean download(Context context, long id, String url, String path, String title, String text) {
        File file = new File(path);
        try {
            // Creates missing folders first; a path with no parent is taken relative to the
            // working directory.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 fails before the file is opened, so an older file at
                // path is left as it was.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // -1 when the server sends no length.
                long total = conn.getContentLength();
                long current = 0;
                long lastPercent = -1;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // Ends when read returns -1 at the end of the stream.
                    while ((n = in.read(buf)) > 0) {
                        // Checked after each read and before its write. A cancelled file is closed
                        // and deleted, and false becomes result 1.
                        if (isCancelled(id)) {
                            out.close();
                            file.delete();
                            return false;
                        }
                        out.write(buf, 0, n);
                        current += n;
                        // With a known length this is a real percent: 300000 of 1200000 bytes
                        // gives 25. An unknown length gives one step per 64 KiB, which can pass
                        // 100, so the notification value is clamped.
                        long percent = total > 0 ? current * 100 / total : current >> 16;
                        // Only a new step is broadcast, so a known length sends at most about 101
                        // broadcasts instead of one per 8 KiB buffer.
                        if (percent == lastPercent) {
                            continue;
                        }
                        lastPercent = percent;
                        Intent progress = new Intent("com.baidu.launcher.download_progress");
                        progress.setPackage(context.getPackageName());
                        progress.putExtra("extra_id", id);
                        // total is -1 when the size is unknown.
                        progress.putExtra("extra_total", total);
                        progress.putExtra("extra_current", current);
                        context.sendBroadcast(progress);
                        if (title != null) {
                            notifyProgress(context, id, title, text, (int) Math.min(percent, 100));
                        }
                    }
                } finally {
                    // Runs on every path; after the cancel branch, out is closed a second time,
                    // which FileOutputStream allows.
                    out.close();
                    in.close();
                }
                return true;
            } finally {
                // Runs after the streams close, on success and failure alike.
                conn.disconnect();
            }
        } catch (Exception e) {
            // Any URL or I/O error deletes the partial file and reports failure.
            file.delete();
            return false;
        }
    }

    /** The progress notification of a visible task: touching it opens the task's DownloadAlert. */
    private static void notifyProgress(Context context, long id, String title, String text, int percent) {
        // The extras give DownloadAlert this task's id, title and current percent.
        Intent alert = new Intent(context, DownloadAlert.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("extra_id", id).putExtra("extra_title", title).putExtra("extra_progress", percent);
        // Ongoing, so it cannot be swiped away. Notifying again under the same id replaces the
        // earlier progress. FLAG_UPDATE_CURRENT with the id as request code keeps one
        // PendingIntent per task, with the latest extras.
        Notification n = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title).setContentText(text).setProgress(100, percent, false)
                .setContentIntent(PendingIntent.getActivity(context, (int) id, alert, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true).getNotification();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) id, n);
    }
}
