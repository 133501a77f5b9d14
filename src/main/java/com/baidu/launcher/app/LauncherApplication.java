package com.baidu.launcher.app;

import android.app.Application;
import android.os.Build;
import android.os.Handler;

import com.baidu.launcher.config.LauncherConfig;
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

    /** Posts work back to the main thread. */
    public Handler appStateHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        density = getResources().getDisplayMetrics().density;
        appStateHelper = new Handler();
        LauncherConfig.load(this);
        ActionDispatcher.init(this);
        KeyguardManager.init(this);
    }

    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
