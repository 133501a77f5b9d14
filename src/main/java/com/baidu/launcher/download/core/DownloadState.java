/*
 * Mutable record that DownloadManager keeps per URL; id stays -1 and path stays null unless start
 * filled them.
 */
package com.baidu.launcher.download.core;

/** Where one download stands: state 0 none, 1 done, 2 running; progress in percent. */
public class DownloadState {
    public int state;
    public int progress;
    /** The last completion result (0 ok). */
    public int result;
    public long id = -1;
    public String path;

    DownloadState(int state, int progress) {
        this.state = state;
        this.progress = progress;
    }
}
