/*
 * Reads the device's memory figures in whole megabytes and kills the background processes of
 * running apps for the widgets and the popup. A single instance, bound to the application context,
 * keeps the set of locked package names. The set is loaded from the "onekey" preferences at
 * creation and written back only by saveLockedApps. Clean results arrive as a MSG_CLEAN_DONE
 * message on the caller's handler. The running-app list arrives as MSG_APPS, whose obj is a sorted
 * List of AppItemTag. The optimized and killed counts are reset by prepareClean, and it should be
 * called before each clean.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.baidu.launcher.config.BitmapLoader;
import com.baidu.launcher.data.model.AppInfo2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Memory figures (MB) from the ActivityManager and the one-key clean: kills the background
 * processes of the running apps that are not locked. Results are posted to the caller's handler:
 * MSG_CLEAN_DONE when a clean is over, MSG_APPS with the running apps (AppItemTag) as obj.
 */
public class MemoryManager {
    /**
     * The message codes that this class posts to the handlers passed in.
     */
    static final int MSG_CLEAN_DONE = 1001;
    static final int MSG_APPS = 1002;
    private static final String PREFS = "onekey";
    private static MemoryManager instance;

    private final Context context;
    private final ActivityManager activityManager;
    private final Set<String> lockedApps = new HashSet<String>();
    private boolean cleaning;
    private boolean active;
    private int optimizedCount;
    private int killedCount;

    private MemoryManager(Context context) {
        // The application context is stored, so the long-lived singleton never holds on to the
        // activity or service that first asked for it.
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        // The stored set is copied into a separate HashSet instead of being kept and changed,
        // which Android does not allow for sets returned by getStringSet.
        lockedApps.addAll(this.context.getSharedPreferences(PREFS, 0)
                .getStringSet("locked", new HashSet<String>()));
    }

    public static synchronized MemoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new MemoryManager(context);
        }
        return instance;
    }

    private ActivityManager.MemoryInfo memoryInfo() {
        // A fresh MemoryInfo is filled on every call, so each figure is current.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info;
    }

    public long getTotalMemory() {
        // Integer division rounds down. For example, 1,610,612,736 bytes gives 1536 MB.
        return memoryInfo().totalMem / (1024 * 1024);
    }

    public long getFreeMemory() {
        return memoryInfo().availMem / (1024 * 1024);
    }

    /** The update service runs while active; the widgets' figures follow its broadcasts. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public synchronized boolean isCleaning() {
        return cleaning;
    }

    /** Starts a new clean: the counts of the last one are dropped. */
    public synchronized void prepareClean() {
        // Only the counts are reset. The cleaning flag is left to killAll.
        optimizedCount = 0;
        killedCount = 0;
    }

    /** The widgets' clean: every unlocked running app's background processes go. */
    public void clean(Handler handler) {
        optimizedCount = killAll(handler);
    }

    /** The popup's clean-all. */
    public void cleanAll(Handler handler) {
        killedCount = killAll(handler);
    }

    private int killAll(Handler handler) {
        // Only the flag changes happen under the lock. This way isCleaning can answer from another
        // thread while the kill loop runs.
        synchronized (this) {
            cleaning = true;
        }
        int count = 0;
        for (AppItemTag app : runningApps()) {
            // The lock state comes from lockedApps when runningApps builds each tag, so locks
            // added but not yet saved still count.
            if (!app.isLocked()) {
                activityManager.killBackgroundProcesses(app.getAppInfo().packageName);
                // Every unlocked app is counted, whether or not killing it freed anything.
                count++;
            }
        }
        synchronized (this) {
            cleaning = false;
        }
        // The message is sent after cleaning is cleared, so a handler that checks isCleaning sees
        // the clean as over.
        handler.sendEmptyMessage(MSG_CLEAN_DONE);
        return count;
    }

    /** Kills one app picked in the popup. */
    public void killApp(Handler handler, AppInfo2 app) {
        activityManager.killBackgroundProcesses(app.packageName);
        killedCount++;
    }

    /** Posts the running apps, locked ones last. */
    public void refreshApps(Handler handler) {
        List<AppItemTag> apps = runningApps();
        // Sorted by AppItemTag's order: unlocked apps first, then by label.
        java.util.Collections.sort(apps);
        handler.obtainMessage(MSG_APPS, apps).sendToTarget();
    }

    public int getOptimizedCount() {
        return optimizedCount;
    }

    public int getKilledCount() {
        return killedCount;
    }

    public void addLockedApp(AppInfo2 app) {
        // Only the in-memory set and the app's flag change. saveLockedApps must follow for the
        // lock to last.
        app.locked = true;
        lockedApps.add(app.packageName);
    }

    public void removeLockedApp(AppInfo2 app) {
        app.locked = false;
        lockedApps.remove(app.packageName);
    }

    public void saveLockedApps() {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, 0).edit();
        // A copy is written, so later changes to lockedApps don't affect the set handed to the
        // editor.
        editor.putStringSet("locked", new HashSet<String>(lockedApps));
        editor.apply();
    }

    /** The running apps that have a launcher entry, other than this launcher. */
    private List<AppItemTag> runningApps() {
        PackageManager pm = context.getPackageManager();
        List<AppItemTag> apps = new ArrayList<AppItemTag>();
        Set<String> seen = new HashSet<String>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // Returns an empty list when the system reports no processes.
        if (processes == null) {
            return apps;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            String[] packages = process.pkgList != null ? process.pkgList
                    : new String[] {process.processName};
            for (String pkg : packages) {
                // Skips this launcher's own package. The seen set also drops a package already
                // added from another process, so each app appears once.
                if (pkg.equals(context.getPackageName()) || !seen.add(pkg)) {
                    continue;
                }
                Intent launch = pm.getLaunchIntentForPackage(pkg);
                // Apps with no launcher entry are left out and never killed.
                if (launch == null) {
                    continue;
                }
                try {
                    ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                    AppInfo2 app = new AppInfo2();
                    app.packageName = pkg;
                    app.componentName = launch.getComponent();
                    app.intent = launch;
                    app.title = pm.getApplicationLabel(info);
                    app.icon = BitmapLoader.createIconBitmap(pm.getApplicationIcon(info), context);
                    app.locked = lockedApps.contains(pkg);
                    apps.add(new AppItemTag(app));
                } catch (PackageManager.NameNotFoundException e) {
                    // gone meanwhile
                }
            }
        }
        return apps;
    }
}
