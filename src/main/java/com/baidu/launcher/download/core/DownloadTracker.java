/*
 * Keeps the latest percent of each download id in memory. Progress events update it, and
 * completion drops the entry; the map is guarded by the instance lock.
 */
package com.baidu.launcher.download.core;

import android.content.Context;

import java.util.HashMap;

/**
 * Follows the launcher's downloads from their broadcasts (through EventReceiver): the percent of
 * each running download by id; a finished one is dropped.
 */
public class DownloadTracker {
    private static DownloadTracker instance;

    private final HashMap<Long, Integer> progress = new HashMap<Long, Integer>();

    public static synchronized DownloadTracker getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTracker();
        }
        return instance;
    }

    public synchronized void updateProgress(long id, long total, long current) {
        // An unknown total (0 or -1) records 0; 512 of 2048 bytes records 25.
        progress.put(id, total > 0 ? (int) (current * 100 / total) : 0);
    }

    public synchronized void onDownloadCompleted(long id, int reason) {
        // Success and failure alike just remove the entry.
        progress.remove(id);
    }
}
