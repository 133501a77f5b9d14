/*
 * Model of an installed launcher activity in the app list. The ResolveInfo constructor fills it
 * from the package manager and the icon cache. writeToValues adds the launch intent to the
 * app-list columns that ItemInfo writes.
 */
package com.baidu.launcher.data.model;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.baidu.launcher.data.IconCache;

/**
 * An installed app in the app list (item type 10).
 */
public class AppInfo2 extends ItemInfo {
    public ComponentName componentName;
    /** 3 once an installed app has taken the place of its preset placeholder. */
    public int installFlag;

    public AppInfo2() {
        itemType = 10;
    }

    /** The item of a launcher activity, with its label and its icon from the cache. */
    public AppInfo2(ResolveInfo info, IconCache iconCache, Context context) {
        this();
        componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        packageName = componentName.getPackageName();
        // New apps start at the top of the app list.
        container = -1000;
        // Built before the icon lookup, which is given this intent.
        intent = launchIntent(componentName);
        title = info.loadLabel(context.getPackageManager());
        icon = iconCache.getIcon(intent);
    }

    @Override
    public void writeToValues(ContentValues values, Context context) {
        super.writeToValues(values, context);
        if (componentName != null) {
            // The column is rebuilt from componentName rather than taken from intent, so the
            // stored URI always carries the launcher action, category and flags. With no
            // componentName the column is left unset.
            values.put("intent", launchIntent(componentName).toUri(0));
        }
    }

    /** The intent that starts the given launcher activity in a new task. */
    static Intent launchIntent(ComponentName component) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
