/*
 * Holds a list of app-widget providers. init loads every installed provider from AppWidgetManager
 * and sorts them by label. addPackage, updatePackage and removePackage adjust the list for one
 * package: they query APPWIDGET_UPDATE receivers and parse each receiver's provider metadata XML
 * here, and they return whether the list changed. The per-package methods do not re-sort, and apps
 * on external storage are skipped.
 */
package com.baidu.launcher2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;

import com.android.internal.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class AllWidgetsList {
    
    protected ArrayList<AppWidgetProviderInfo> widgetsList = new ArrayList<AppWidgetProviderInfo>();

    protected void init(Context context) {
        widgetsList.clear();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        List<AppWidgetProviderInfo> widgets = appWidgetManager.getInstalledProviders();
        for (AppWidgetProviderInfo widget : widgets) {
            widgetsList.add(widget);
        }
        Collections.sort(widgetsList, getComparator(context.getPackageManager()));
    }

    /** Orders providers by their labels. */
    private static Comparator<AppWidgetProviderInfo> getComparator(final PackageManager pm) {
        // Compares labels with the default-locale Collator and loads both labels on every
        // comparison.
        final Collator collator = Collator.getInstance();
        return new Comparator<AppWidgetProviderInfo>() {
            public int compare(AppWidgetProviderInfo a, AppWidgetProviderInfo b) {
                return collator.compare(String.valueOf(a.loadLabel(pm)), String.valueOf(b.loadLabel(pm)));
            }
        };
    }

    protected boolean addPackage(Context context, String packageName) {
        boolean added = false;

        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(packageName);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(intent,
                PackageManager.GET_META_DATA);

        // A null result is treated as no receivers.
        final int N = broadcastReceivers == null ? 0 : broadcastReceivers.size();
        for (int i = 0; i < N; i++) {
            ResolveInfo ri = broadcastReceivers.get(i);
            ActivityInfo ai = ri.activityInfo;

            // Receivers of apps installed on external storage are not added.
            if ((ai.applicationInfo.flags &
                    android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                continue;
            }

            if (!packageName.equals(ai.packageName)) {
                continue;
            }

            AppWidgetProviderInfo info = parseProviderInfoXml(packageManager, new ComponentName(
                    ri.activityInfo.packageName, ri.activityInfo.name), ri);

            if (info != null) {
                // Appended unsorted, and without checking whether the provider is already listed.
                widgetsList.add(info);
                added=true;
            }
        }

        return added;
    }

    protected boolean removePackage(String packageName) {
        boolean removed=false;
        final int N = widgetsList.size();
        // Walking backwards keeps the indexes of entries not yet visited valid after a removal.
        for (int i = N - 1; i >= 0; i--) {
            AppWidgetProviderInfo info = widgetsList.get(i);
            final String pkgName = info.provider.getPackageName();
            if (packageName.equals(pkgName)) {
                widgetsList.remove(i);
                removed=true;
            }
        }
        return removed;
    }

    protected boolean updatePackage(Context context, String pkgName) {

        boolean changed = false;
        // Holds class names of this package's receivers that parsed successfully; the second pass
        // drops the package's entries not named here. Example: a package that had A and B and now
        // declares only A loses B.
        HashSet<String> keep = new HashSet<String>();
        PackageManager pm = context.getPackageManager();

        // add and update
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(pkgName);
        List<ResolveInfo> broadcastReceivers = pm.queryBroadcastReceivers(intent,
                PackageManager.GET_META_DATA);
        final int N = broadcastReceivers == null ? 0 : broadcastReceivers.size();
        for (int i = 0; i < N; i++) {
            ResolveInfo ri = broadcastReceivers.get(i);
            ActivityInfo ai = ri.activityInfo;

            if ((ai.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                continue;
            }

            if (!pkgName.equals(ai.packageName)) {
                continue;
            }

            ComponentName componentName = new ComponentName(ai.packageName, ai.name);

            // An entry already listed is replaced at its own index, so it keeps its position.
            AppWidgetProviderInfo info = lookupProviderLocked(componentName);
            if (info == null) {
                info = parseProviderInfoXml(pm, new ComponentName(ri.activityInfo.packageName,
                        ri.activityInfo.name), ri);
                if (info != null) {
                    widgetsList.add(info);
                    keep.add(ai.name);
                    changed = true;
                }
            } else {
                AppWidgetProviderInfo newInfo = parseProviderInfoXml(pm, new ComponentName(
                        ri.activityInfo.packageName, ri.activityInfo.name), ri);
                if (newInfo != null) {
                    keep.add(ai.name);
                    widgetsList.set(widgetsList.indexOf(info), newInfo);
                    // Marked as changed even when the new info equals the old one.
                    changed = true;
                }
                
            }
        }
        // remove
        for (int i = widgetsList.size() - 1; i >= 0; i--) {
            AppWidgetProviderInfo info = widgetsList.get(i);

            final String pn = info.provider.getPackageName();

            if (pkgName.equals(pn) && !keep.contains(info.provider.getClassName())) {
                widgetsList.remove(i);
                changed = true;
            }
        }

        return changed;
    }

    private AppWidgetProviderInfo lookupProviderLocked(ComponentName provider) {
        final int N = widgetsList.size();
        for (int i = 0; i < N; i++) {
            AppWidgetProviderInfo info = widgetsList.get(i);
            if (info.provider.equals(provider)) {
                return info;
            }
        }

        return null;
    }

    private AppWidgetProviderInfo parseProviderInfoXml(PackageManager packageManager,
            ComponentName component,
            ResolveInfo ri) {
        XmlResourceParser parser = null;

        try {

            ActivityInfo activityInfo = ri.activityInfo;
            parser = activityInfo.loadXmlMetaData(packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            if (parser == null)
                return null;

            AttributeSet attrs = Xml.asAttributeSet(parser);

            int type;
            // Skips ahead to the first start tag, or to the end of the document.
            while ((type = parser.next()) != XmlPullParser.START_TAG &&
                    type != XmlPullParser.END_DOCUMENT) {
                ;
            }

            String nodeName = parser.getName();
            if (!"appwidget-provider".equals(nodeName)) {
                return null;
            }

            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = component;

            Resources res = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
            // The code reads index 0 as minWidth, 1 as minHeight, 2 as the update period, 3 as the
            // initial layout, 4 as the configure class and 5 as the preview image.
            TypedArray sa = res.obtainAttributes(attrs, R.styleable.AppWidgetProviderInfo);

            TypedValue value = sa.peekValue(0);
            // A missing value becomes data 0, which yields 0 pixels.
            info.minWidth = TypedValue.complexToDimensionPixelSize(
                    value != null ? value.data : 0, res.getDisplayMetrics());

            value = sa.peekValue(1);
            info.minHeight = TypedValue.complexToDimensionPixelSize(
                    value != null ? value.data : 0, res.getDisplayMetrics());

            info.updatePeriodMillis = sa.getInt(2, 0);
            info.initialLayout = sa.getResourceId(3, 0);

            String className = sa.getString(4);
            if (className != null) {
                // The configure class is resolved inside the provider's own package.
                info.configure = new ComponentName(component.getPackageName(), className);
            }
            info.label = activityInfo.loadLabel(packageManager).toString();
            info.icon = ri.getIconResource();
            info.previewImage = sa.getResourceId(5, 0);

            sa.recycle();

            return info;

        } catch (Exception e) {

        } finally {
            // Runs on every path, including the early returns, so the parser is always closed once
            // opened.
            if (parser != null)
                parser.close();
        }

        // Reached when any exception is thrown above; callers then skip the receiver.
        return null;

    }



}
