package com.baidu.launcher.download.core;

import android.content.Context;
import android.content.Intent;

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
 * complete, 1 when it failed or was cancelled) at the end.
 */
public class DownloadTaskManager {
    private static DownloadTaskManager instance;

    private long nextId = 1;
    private final HashSet<Long> cancelled = new HashSet<Long>();

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /** Starts fetching url into path; returns the task's id. */
    public synchronized long addDownloadTask(final Context context, final String url, final String path,
            String title) {
        final long id = nextId++;
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = download(app, id, url, path) ? 0 : 1;
                Intent done = new Intent("com.baidu.launcher.download_completed");
                done.setPackage(app.getPackageName());
                done.putExtra("extra_id", id);
                done.putExtra("extra_result", result);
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

    private boolean download(Context context, long id, String url, String path) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                long total = conn.getContentLength();
                long current = 0;
                long lastPercent = -1;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (isCancelled(id)) {
                            out.close();
                            file.delete();
                            return false;
                        }
                        out.write(buf, 0, n);
                        current += n;
                        long percent = total > 0 ? current * 100 / total : current >> 16;
                        if (percent == lastPercent) {
                            continue;
                        }
                        lastPercent = percent;
                        Intent progress = new Intent("com.baidu.launcher.download_progress");
                        progress.setPackage(context.getPackageName());
                        progress.putExtra("extra_id", id);
                        progress.putExtra("extra_total", total);
                        progress.putExtra("extra_current", current);
                        context.sendBroadcast(progress);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return true;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }
}
