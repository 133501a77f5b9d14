/*
 * An AppWidgetHost subclass whose only change is the view it builds for each widget: onCreateView
 * always returns a new WidgetContentView given this host, whatever id and provider info are
 * passed. AppWidgetHost.createView then binds them to that view.
 */
package com.baidu.launcher.ui.widget.host;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.baidu.launcher.ui.widget.appwidget.WidgetContentView;

/**
 * The launcher's app widget host: it hands out the ids of the system widgets placed on home and
 * makes their views, WidgetContentViews.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        return new WidgetContentView(context, this);
    }
}
