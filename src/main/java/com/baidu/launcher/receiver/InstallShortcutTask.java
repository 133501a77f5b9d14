/*
 * Tries each page in turn, starting with the home page, and stops at the first one that takes the
 * shortcut. If no page takes it, a toast is posted on the main handler.
 */
package com.baidu.launcher.receiver;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.config.LauncherConfig;

/**
 * Runs an INSTALL_SHORTCUT broadcast off the main thread: the shortcut goes to the first page with
 * a free cell, the home page first, then the pages in order; when none has room the user is told.
 */
class InstallShortcutTask implements Runnable {
    private final InstallShortcutReceiver receiver;
    private final Context context;
    private final Intent intent;

    InstallShortcutTask(InstallShortcutReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        // The application context is kept because run happens later, off the main thread, and the
        // context is cast to LauncherApplication at the end.
        this.context = context.getApplicationContext();
        this.intent = intent;
    }

    @Override
    public void run() {
        if (InstallShortcutReceiver.installShortcut(receiver, context, intent,
                LauncherConfig.homeScreen)) {
            return;
        }
        for (int screen = 0; screen < LauncherConfig.screenCount; screen++) {
            // The home page was already tried above, so it is skipped here. With home page 2 and
            // four pages, the order is 2, 0, 1, 3.
            if (screen != LauncherConfig.homeScreen
                    && InstallShortcutReceiver.installShortcut(receiver, context, intent, screen)) {
                return;
            }
        }
        ((LauncherApplication) context).mainHandler.post(new Runnable() {
            public void run() {
                // The toast is posted to the main handler because this code runs on a background
                // thread and a toast needs a looper.
                Toast.makeText(context, R.string.out_of_space, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
