/*
 * Builds and posts one notification when run and does nothing before that. The content depends on
 * the reason and path given to the constructor, and the type sets both the notification id and the
 * request code of its PendingIntent.
 */
package com.baidu.launcher.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.launcher.R;

import java.io.File;

/**
 * Tells the user that a download with a notify type ended: a complete file (reason 0) gets a
 * notification that installs it when touched, a failed one a notice. Type 2 is the launcher's own
 * update; the type is also the notification's slot.
 */
public class DownloadNotifyTask implements Runnable {
    private final Context context;
    private final int reason;
    private final int type;
    private final String path;

    public DownloadNotifyTask(Context context, int reason, int type, String path) {
        // Keeps the application context, so the task holds no activity that may be gone by the
        // time it runs.
        this.context = context.getApplicationContext();
        this.reason = reason;
        this.type = type;
        this.path = path;
    }

    @Override
    public void run() {
        // The notification id is 100000 + type, so type 2 posts id 100002. A newer result of the
        // same type replaces the older notification, and auto-cancel removes it once it is
        // touched.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.statusbar_download_icon).setAutoCancel(true);
        // A zero reason with a null path also takes the failure branch, since there is no file to
        // install.
        if (reason == 0 && path != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The type is used as the request code, so PendingIntents of different types stay
            // separate instead of one replacing the other's data.
            builder.setContentTitle(context.getString(R.string.download_complete))
                    .setContentText(context.getString(R.string.download_install_ask))
                    .setContentIntent(PendingIntent.getActivity(context, type, install, 0));
        } else {
            builder.setContentTitle(context.getString(R.string.download_failed));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(100000 + type, builder.getNotification());
    }
}
