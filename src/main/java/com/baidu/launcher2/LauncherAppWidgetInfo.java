package com.baidu.launcher2;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

/**
 * Model item for a placed app widget. hostView is only a view reference and is cleared in unbind.
 */
class LauncherAppWidgetInfo extends ItemInfo {
    AppWidgetHostView hostView = null;
    int appWidgetId;
    String packageName;

    LauncherAppWidgetInfo(int appWidgetId) {
        itemType = 4;
        this.appWidgetId = appWidgetId;
    }

    @Override
    void onAddToDatabase(ContentValues values, Context context) {
        super.onAddToDatabase(values, context);
        values.put("appWidgetId", appWidgetId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Provider info can be null for this id. The intent column is then not written.
        AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (providerInfo != null) {
            // save useful providerInfo to the database.
            ComponentName componentName = providerInfo.provider;
            if (componentName != null) {
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // The provider's component is stored as an intent URI, so the row records which
                // provider the widget came from.
                values.put("intent", intent.toUri(0));
            }
        }
    }

    public String toString() {
        return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
    }

    void unbind() {
        super.unbind();
        // Clears the view reference so this item no longer holds the host view.
        hostView = null;
    }
}
