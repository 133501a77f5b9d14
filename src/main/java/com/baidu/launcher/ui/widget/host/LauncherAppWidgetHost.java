package com.baidu.launcher.ui.widget.host;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The launcher's app widget host: it hands out the ids of the system widgets placed on home and
 * makes their views.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
}
