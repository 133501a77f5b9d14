/*
 * Holds the quick launcher's state in one instance: which of the three lists is current, and the
 * recent-launch history in the "quick_launcher" preferences. It finds the ring's
 * QuickLauncherLayer through the launcher activity's view tree. Every getInstance call replaces
 * the stored context, so prefs, setApps and getApps use the context of the latest caller.
 * findLayer finds nothing unless that context is an Activity.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.baidu.launcher.R;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the quick launcher, the ring of apps that opens over home from its widget. The ring shows
 * one of three lists of up to 6 apps: 0 most used, 1 recently launched (the first shown), 2
 * recently installed.
 */
public class QuickLauncherManager {
    private static final int MAX_APPS = 6;
    private static QuickLauncherManager instance;
    /** The context of the last caller: the launcher, whose layout holds the ring's layer. */
    private Context context;
    /**
     * Starts at 1, so the recently launched list is the one shown first.
     */
    private int currentType = 1;

    public static synchronized QuickLauncherManager getInstance(Context context) {
        if (instance == null) {
            instance = new QuickLauncherManager();
        }
        instance.context = context;
        return instance;
    }

    private static View findLayer(Context context) {
        return context instanceof Activity
                ? ((Activity) context).findViewById(R.id.qucik_launcher_layer) : null;
    }

    /** The widget was tapped: the ring opens out of it with the current list. */
    public void onWidgetClick(Context context, QuickLauncherWidget widget) {
        View view = findLayer(context);
        if (!(view instanceof QuickLauncherLayer)) {
            return;
        }
        QuickLauncherLayer layer = (QuickLauncherLayer) view;
        // Taps while the ring is open or animating are ignored.
        if (layer.isExpanded() || layer.isAnimating()) {
            return;
        }
        // The layout for the current list is chosen before the ring opens, so it opens with that
        // list showing.
        layer.container.showLayout(currentType);
        layer.show(widget);
    }

    /** The widget left home: a ring opened from it closes. */
    public void onWidgetDetached(QuickLauncherWidget widget) {
        View layer = findLayer(widget.getContext());
        // The ring is closed only if it was opened from this widget.
        if (layer instanceof QuickLauncherLayer && ((QuickLauncherLayer) layer).widget == widget) {
            ((QuickLauncherLayer) layer).reset();
        }
    }

    public int getCurrentType() {
        return currentType;
    }

    /** The list shown is the ring's page. */
    public int getCurrentPage() {
        return currentType;
    }

    public void setCurrentType(int type) {
        currentType = type;
    }

    /** Up to 6 installed apps of the given list. */
    public List<AppInfo2> getApps(int type) {
        // Works on a copy, so sorting never reorders the data manager's list.
        ArrayList<AppInfo2> all = new ArrayList<AppInfo2>(AppsDataManager.getInstance(context).getApps());
        ArrayList<AppInfo2> list = new ArrayList<AppInfo2>();
        if (type == 1) {
            // Keeps the order of the recent list. A recorded component that no longer matches any
            // installed app is skipped.
            for (String name : recentLaunches()) {
                for (AppInfo2 app : all) {
                    if (app.componentName != null && name.equals(app.componentName.flattenToString())) {
                        list.add(app);
                    }
                }
            }
        } else {
            // Type 0 sorts by usage. Any type other than 0 or 1 sorts by time.
            Collections.sort(all, type == 0 ? AppsDataManager.USAGE_COMPARATOR : AppsDataManager.TIME_COMPARATOR);
            list = all;
        }
        // The slice is copied into a new list instead of being returned as a view of the full
        // list.
        return new ArrayList<AppInfo2>(list.subList(0, Math.min(MAX_APPS, list.size())));
    }

    /** The apps of the current list: the ring's layout for it shows them. */
    public void setApps(List<AppInfo2> apps) {
        View layer = findLayer(context);
        if (layer instanceof QuickLauncherLayer) {
            QuickLauncherLayoutContainer container = ((QuickLauncherLayer) layer).container;
            container.fillLayout(container.layoutFor(currentType), apps, false);
        }
    }

    /** An app started from the ring or by the launcher heads the recently launched list. */
    public void recordLaunch(ComponentName component) {
        ArrayList<String> names = recentLaunches();
        // Removing the entry before inserting it keeps each component in the list once. For
        // example, stored "A\nB\nC" with B launched becomes "B\nA\nC".
        names.remove(component.flattenToString());
        names.add(0, component.flattenToString());
        StringBuilder saved = new StringBuilder();
        // Only the first 6 names are saved, so the oldest entry falls off.
        for (int i = 0; i < names.size() && i < MAX_APPS; i++) {
            saved.append(i > 0 ? "\n" : "").append(names.get(i));
        }
        prefs().edit().putString("recent", saved.toString()).apply();
    }

    private ArrayList<String> recentLaunches() {
        ArrayList<String> names = new ArrayList<String>();
        String saved = prefs().getString("recent", "");
        // The empty check is needed because "".split("\n") gives one empty string, not an empty
        // array.
        if (saved.length() > 0) {
            Collections.addAll(names, saved.split("\n"));
        }
        return names;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("quick_launcher", Context.MODE_PRIVATE);
    }

    /** Closes the ring: the launcher's quick launcher layer goes away. */
    public void hide(Context context) {
        View layer = findLayer(context);
        if (layer instanceof QuickLauncherLayer) {
            ((QuickLauncherLayer) layer).reset();
        }
    }

    /** The theme changed: an open ring closes, and opens again with the new theme's look. */
    public void updateTheme() {
        hide(context);
    }

    /** The apps changed: an open ring closes, and lists them anew when opened again. */
    public void refresh() {
        hide(context);
    }
}
