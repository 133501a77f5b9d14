/*
 * Filters broadcasts on their extra_id extra and turns each matching one into a percentage for the
 * handler's thread.
 */
package com.baidu.launcher.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Follows one download (by id): its progress in percent goes to the handler as message 0 with
 * arg1; completion sends 100.
 */
public class DownloadReceiver extends BroadcastReceiver {
    private final Handler handler;
    private final long id;

    public DownloadReceiver(Handler handler, long id) {
        this.handler = handler;
        this.id = id;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without an id reads as -1.
        if (intent.getLongExtra("extra_id", -1) != id) {
            return;
        }
        // Every action other than download_progress gives 100, not only a completion.
        int percent = 100;
        if ("com.baidu.launcher.download_progress".equals(intent.getAction())) {
            long total = intent.getLongExtra("extra_total", 0);
            // 512 of 2048 gives 25; a missing or zero total gives 0.
            percent = total > 0 ? (int) (intent.getLongExtra("extra_current", 0) * 100 / total) : 0;
        }
        handler.obtainMessage(0, percent, 0).sendToTarget();
    }
}
