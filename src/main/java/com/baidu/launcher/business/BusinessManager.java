package com.baidu.launcher.business;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.baidu.launcher.business.item.RecommendAppItem;
import com.baidu.launcher.business.item.RecommendResponceInfo;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.data.model.ItemInfo;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.util.IdProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The business (recommendation) side of the launcher: the strategy in force with its app-store
 * list, the clicks on preset (recommended, not yet installed) items and on apps installed from a
 * recommendation.
 */
public class BusinessManager {
    private static BusinessManager instance;

    private final Context context;
    /** The last strategy received from the business server, or null. */
    RecommendResponceInfo strategy;

    private BusinessManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BusinessManager getInstance(Context context) {
        if (instance == null) {
            instance = new BusinessManager(context);
        }
        return instance;
    }

    /** Id of the strategy in force ("strategy_id"), -1 before the first one arrived. */
    public long getStrategyId(Context context) {
        if (strategy != null) {
            return strategy.getStrategyId();
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("strategy_id", -1);
    }

    /** The app stores the strategy recommends (RecommendAppItem), in its order. */
    public ArrayList getApps() {
        ArrayList<RecommendAppItem> apps = new ArrayList<RecommendAppItem>();
        if (strategy != null && strategy.getStore() != null) {
            apps.addAll(Arrays.asList(strategy.getStore()));
        }
        return apps;
    }

    /**
     * A tap on a preset item: true when its app is installed and may start. Otherwise its APK is
     * installed when it was downloaded already, or fetched from its download address.
     */
    public boolean handlePresetClick(Context context, BaseItem item) {
        ItemInfo info = item instanceof ItemInfo ? (ItemInfo) item : null;
        String pkg = info != null ? info.packageName : null;
        if (pkg == null && item.intent != null && item.intent.getComponent() != null) {
            pkg = item.intent.getComponent().getPackageName();
        }
        if (pkg != null) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed yet
            }
        }
        String name = item.title == null ? "" : item.title.toString();
        long key = info != null ? info.strategyKey : getStrategyId(context);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (IdProvider.hasLocalApk(name, key)) {
            intent.setDataAndType(Uri.fromFile(new File(IdProvider.getLocalApkPath(name, key))),
                    "application/vnd.android.package-archive");
        } else if (info != null && info.apkUrl != null) {
            intent.setData(Uri.parse(info.apkUrl));
        } else {
            return false;
        }
        context.startActivity(intent);
        StatsReporter.reportEvent(context, name, key);
        return false;
    }

    /** An app installed from a recommendation was started: the click counts for its strategy. */
    public void reportBusinessClick(Context context, String packageName, String title, long id) {
        StatsReporter.reportEvent(context, packageName, id);
    }
}
