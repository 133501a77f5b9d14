/*
 * Home item for a system-hosted app widget. It writes the widget id, and the provider component it
 * gets from AppWidgetManager, to the home table. It keeps the host view only until unbind.
 */
package com.baidu.launcher.data.model;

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
public class WidgetItem extends BaseItemInfo {
    public AppWidgetHostView hostView = null;
    public int appWidgetId;
    /**
     * Not written by writeToValues.
     */
    public String providerPackage;

    public WidgetItem(int appWidgetId) {
        // The id must be one AppWidgetManager knows, because writeToValues looks up the provider
        // by it.
        itemType = 4;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public void writeToValues(ContentValues values, Context context) {
        super.writeToValues(values, context);
        values.put("appWidgetId", appWidgetId);
        // Unlike the base class, this write needs a live Context, because the provider is looked
        // up at write time.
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
        // Shows only the widget id, not its cells or provider.
        return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
    }

    public void unbind() {
        // Clears the view reference so this item no longer holds the host view.
        hostView = null;
    }
}
