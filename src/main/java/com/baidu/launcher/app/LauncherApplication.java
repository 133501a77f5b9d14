/*
 * Sets up process-wide state once, before any activity is created: the density, the main-thread
 * handler, the config, the action dispatcher and the keyguard manager, in that order. The static
 * fields are shared by every class that reads them.
 */
package com.baidu.launcher.app;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.launcher.R;

import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.WorkspaceDataManager;
import com.baidu.launcher.util.ActionDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The launcher's process: screen density, the background executor and the theme-changed flag that the
 * views read.
 */
public class LauncherApplication extends Application {

    /** Screen density, set when the process starts. */
    public static float density = 1f;

    /** Runs the loading and saving work off the main thread. */
    public static ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /** Set when the theme changed; the home view reloads its icons and clears it. */
    public static boolean themeChanged;

    /**
     * Posts work back to the main thread. Message 100 (obj: its name): a shortcut was installed
     * on home; the user is told and the home binds its items again.
     */
    public Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in a static field so that code without a Context can convert dp to pixels; at 1.5,
        // 10 dp is 15 px.
        density = getResources().getDisplayMetrics().density;
        // onCreate runs on the main thread, so a Handler created here is bound to the main looper.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any other message code is ignored.
                if (msg.what == 100) {
                    Toast.makeText(LauncherApplication.this,
                            getString(R.string.shortcut_installed, msg.obj), Toast.LENGTH_SHORT).show();
                    WorkspaceDataManager.getInstance(LauncherApplication.this).reloadItems();
                }
            }
        };
        // These calls run before any activity exists, so the launcher's onCreate can rely on them;
        // KeyguardManager.getInstance returns null until the last one has run.
        LauncherConfig.load(this);
        ActionDispatcher.init(this);
        KeyguardManager.init(this);
    }

    /**
     * True on API level 14 and above.
     */
    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
