/*
 * Launcher-side bookkeeping of downloads. start hands the fetch to DownloadTaskManager and records
 * a state under the URL, plus a link from id to URL. setState updates that state, and cancel stops
 * the task and resets the URL's state. Every method locks the single instance, so the two maps
 * change together.
 */
package com.baidu.launcher.download.core;

import android.content.Context;

import java.util.HashMap;

/**
 * The state of the launcher's downloads by URL, on top of {@link DownloadTaskManager}, which
 * fetches them.
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final HashMap<String, DownloadState> states = new HashMap<String, DownloadState>();
    private final HashMap<Long, String> urls = new HashMap<Long, String>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** Starts fetching url into path; returns the download's id. */
    public synchronized long start(Context context, String url, String path, String title) {
        long id = DownloadTaskManager.getInstance().addDownloadTask(context, url, path, title);
        // Marked running (2) at 0 percent at once, before any progress arrives, so findId can see
        // it right away.
        DownloadState s = new DownloadState(2, 0);
        s.id = id;
        s.path = path;
        // Starting the same URL again replaces its state, while the older id still maps to that
        // URL.
        states.put(url, s);
        urls.put(id, url);
        return id;
    }

    /** The state of url (or, when url has none, of key); state 0 for an unknown one. */
    public synchronized DownloadState getState(String url, String key) {
        // key is a fallback lookup. An unknown download gets a fresh state 0 that is not stored,
        // so changes made to it are lost.
        DownloadState s = states.get(url);
        if (s == null && key != null) {
            s = states.get(key);
        }
        return s != null ? s : new DownloadState(0, 0);
    }

    public synchronized void setState(String url, int state, int progress, int result) {
        DownloadState s = states.get(url);
        // A new state made here has id -1 and no path, so findId never returns it.
        if (s == null) {
            s = new DownloadState(state, progress);
            states.put(url, s);
        }
        s.state = state;
        s.progress = progress;
        s.result = result;
    }

    /** The URL of the download with id, null for none. */
    public synchronized String getUrl(long id) {
        return urls.get(id);
    }

    /** The running download whose file lies under dir, -1 for none. */
    public synchronized long findId(String dir) {
        for (DownloadState s : states.values()) {
            // A plain prefix match: dir "/a/apk" also matches "/a/apk2/x.apk". The first running
            // match in map order wins.
            if (s.state == 2 && s.path != null && s.path.startsWith(dir)) {
                return s.id;
            }
        }
        return -1;
    }

    /** Stops the download with id; its URL goes back to state 0. */
    public synchronized void cancel(Context context, long id) {
        DownloadTaskManager.getInstance().cancel(context, id);
        String url = urls.get(id);
        if (url != null) {
            // Result 1 matches the failed-or-cancelled result of the completion broadcast.
            setState(url, 0, 0, 1);
        }
    }
}
