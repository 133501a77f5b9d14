/*
 * Keeps the in-memory list of installed launcher activities and records each change in three delta
 * lists. addPackage, removePackage and updatePackage ask the PackageManager for a package's
 * MAIN/LAUNCHER activities, then add, drop or refresh entries in data and append them to added,
 * removed or modified. The delta lists only grow until clear or the caller empties them, so a
 * caller reads them after a batch of package events. The shared IconCache is emptied for a package
 * before new AppInfo2 objects are built, so those load fresh icons.
 */
package com.baidu.launcher.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.baidu.launcher.data.model.AppInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed launcher activities as {@link AppInfo2} items. Package changes fill
 * {@link #added}, {@link #removed} and {@link #modified}, which the caller reads and clears.
 */
public class AppStore {

    /**
     * Every app currently known; find scans it by package and class name, and add keeps at most
     * one entry per component.
     */
    public ArrayList<AppInfo2> data = new ArrayList<AppInfo2>();

    public ArrayList<AppInfo2> added = new ArrayList<AppInfo2>();

    public ArrayList<AppInfo2> removed = new ArrayList<AppInfo2>();

    public ArrayList<AppInfo2> modified = new ArrayList<AppInfo2>();

    private final IconCache iconCache;

    public AppStore(IconCache iconCache) {
        this.iconCache = iconCache;
    }

    /** Adds the app unless an app of the same component is there already. */
    public void add(AppInfo2 info) {
        // Duplicate component: nothing is added, and added is left as it was.
        if (find(info.componentName.getPackageName(), info.componentName.getClassName()) == null) {
            data.add(info);
            added.add(info);
        }
    }

    public void clear() {
        data.clear();
        added.clear();
        removed.clear();
        modified.clear();
    }

    /** Adds the launcher activities of a package. */
    public void addPackage(Context context, String packageName) {
        for (ResolveInfo info : findActivities(context, packageName)) {
            add(new AppInfo2(info, iconCache, context));
        }
    }

    /** Removes every app of a package. */
    public void removePackage(String packageName) {
        // Walks backwards so that removing index i does not shift the entries still to be visited.
        for (int i = data.size() - 1; i >= 0; i--) {
            AppInfo2 app = data.get(i);
            if (packageName.equals(app.componentName.getPackageName())) {
                removed.add(app);
                data.remove(i);
            }
        }
        // Cached icons of the package go as well, so a later install of it builds new ones.
        iconCache.remove(packageName);
    }

    /**
     * Brings a package up to date: apps whose activity is gone are removed, the others get their
     * label and icon again, and new activities are added.
     */
    public void updatePackage(Context context, String packageName) {
        List<ResolveInfo> infos = findActivities(context, packageName);
        // No launcher activity left for the package: treated as a full removal, and the method
        // ends there.
        if (infos.isEmpty()) {
            removePackage(packageName);
            return;
        }
        // Cleared before any AppInfo2 is built below, so the new objects take icons from the
        // updated package, not the cache.
        iconCache.remove(packageName);
        // First pass drops apps whose activity class no longer appears in the query result.
        for (int i = data.size() - 1; i >= 0; i--) {
            AppInfo2 app = data.get(i);
            if (packageName.equals(app.componentName.getPackageName())
                    && findActivity(infos, app.componentName.getClassName()) == null) {
                removed.add(app);
                data.remove(i);
            }
        }
        for (ResolveInfo info : infos) {
            AppInfo2 app = find(packageName, info.activityInfo.name);
            if (app == null) {
                add(new AppInfo2(info, iconCache, context));
            } else {
                // A throwaway AppInfo2 only supplies the new title and icon; the existing object
                // stays in data and is recorded in modified.
                AppInfo2 fresh = new AppInfo2(info, iconCache, context);
                app.title = fresh.title;
                app.icon = fresh.icon;
                modified.add(app);
            }
        }
    }

    private static List<ResolveInfo> findActivities(Context context, String packageName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        return context.getPackageManager().queryIntentActivities(mainIntent, 0);
    }

    private static ResolveInfo findActivity(List<ResolveInfo> infos, String className) {
        for (ResolveInfo info : infos) {
            if (info.activityInfo.name.equals(className)) {
                return info;
            }
        }
        return null;
    }

    private AppInfo2 find(String packageName, String className) {
        for (AppInfo2 app : data) {
            if (app.componentName.getPackageName().equals(packageName)
                    && app.componentName.getClassName().equals(className)) {
                return app;
            }
        }
        return null;
    }
}
