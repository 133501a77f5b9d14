/*
 * Process-wide cache of launcher activity icons keyed by ComponentName. On a miss getIcon resolves
 * the intent through PackageManager, renders the icon with BitmapLoader and stores it; remove and
 * clear drop entries so the next call rebuilds them. Every method synchronizes on the single
 * instance.
 */
package com.baidu.launcher.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.baidu.launcher.config.BitmapLoader;

import java.util.HashMap;

/**
 * Icons of the launcher activities, made once per component and kept until cleared (a theme
 * change) or until the package changes.
 */
public class IconCache {

    private static IconCache instance;

    private final Context context;

    private final HashMap<ComponentName, Bitmap> icons = new HashMap<ComponentName, Bitmap>();

    private IconCache(Context context) {
        // The application context is kept, since the singleton lives as long as the process and
        // outlives the caller that first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized IconCache getInstance(Context context) {
        if (instance == null) {
            instance = new IconCache(context);
        }
        return instance;
    }

    /** The icon of the activity the intent resolves to, or null when none does. */
    public synchronized Bitmap getIcon(Intent intent) {
        ComponentName component = intent.getComponent();
        // An intent without an explicit component is never looked up in the cache and is resolved
        // every time.
        Bitmap icon = component == null ? null : icons.get(component);
        if (icon == null) {
            PackageManager pm = context.getPackageManager();
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info == null) {
                return null;
            }
            icon = BitmapLoader.createIconBitmap(info.activityInfo.loadIcon(pm), context);
            // Stored under the resolved activity's component, which need not equal the component
            // the intent named.
            icons.put(new ComponentName(info.activityInfo.packageName, info.activityInfo.name), icon);
        }
        return icon;
    }

    /** Drops the icons of a package, so they are made again from the new package. */
    public synchronized void remove(String packageName) {
        icons.keySet().removeIf(component -> component.getPackageName().equals(packageName));
    }

    public synchronized void clear() {
        icons.clear();
    }
}
