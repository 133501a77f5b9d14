/*
 * Home item that launches an activity. It is built empty or copied from an app-list AppInfo2, and
 * it fetches its icon lazily from the package manager. On top of the BaseItemInfo columns it
 * writes its intent and shortcut flag, and for shortcuts also the PNG icon.
 */
package com.baidu.launcher.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.baidu.launcher.config.BitmapLoader;

import java.io.ByteArrayOutputStream;

/**
 * An app (item type 0) or a shortcut (item type 1) on home or in the dock. The dock's all-apps
 * button is one with no intent.
 */
public class AppShortcutInfo extends BaseItemInfo {
    /** Started instead of the intent when specialType is not 0. */
    public Intent specialIntent;
    public int specialType;

    public AppShortcutInfo() {
    }

    /** The home item of an app of the app list. */
    public AppShortcutInfo(AppInfo2 app) {
        // Only display and usage fields are copied; id, container and cells keep their defaults,
        // so the caller must place the item and give it a row.
        title = app.title;
        icon = app.icon;
        // Copies the app's intent, so later edits to one do not reach the other; with no intent it
        // falls back to the standard launch intent of componentName.
        intent = app.intent != null ? new Intent(app.intent) : AppInfo2.launchIntent(app.componentName);
        isPreset = app.isPreset;
        status = app.status;
        launchCount = app.launchCount;
        businessId = app.businessId;
    }

    /** Loads the icon of the activity the intent starts, when the item has none yet. */
    public void loadIcon(Context context) {
        if (icon == null && intent != null) {
            PackageManager pm = context.getPackageManager();
            try {
                // The activity icon goes through BitmapLoader. A package that is gone falls back
                // to the system default icon, so icon is set on both paths and later calls do
                // nothing.
                icon = BitmapLoader.createIconBitmap(pm.getActivityIcon(intent), context);
            } catch (PackageManager.NameNotFoundException e) {
                icon = BitmapLoader.createIconBitmap(pm.getDefaultActivityIcon(), context);
            }
        }
    }

    public Bitmap getIcon(Context context) {
        loadIcon(context);
        return icon;
    }

    @Override
    public void writeToValues(ContentValues values, Context context) {
        super.writeToValues(values, context);
        // A missing intent, as on the all-apps button, is written as a null column.
        values.put("intent", intent == null ? null : intent.toUri(0));
        values.put("isShortcut", isShortcut ? 1 : 0);
        // A shortcut's icon comes from the app that made it, so it is kept with the row.
        if (isShortcut && icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The quality 100 is ignored for PNG, which is lossless.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("icon", out.toByteArray());
        }
    }
}
