/*
 * A process-wide singleton that keeps the current strategy in memory and restores it from the
 * "strategy" preference when it is built. A sync runs fetchStrategy first. Then, for each id in
 * "business_tasks", it writes the preset rows through the content resolver and, on Wi-Fi, queues
 * the APK downloads. Last, it clears the task list and reloads AppsDataManager. Its state lives in
 * the default preferences: the strategy JSON and id, the last sync time, the pending task ids and
 * the cuid. The network and database calls block the thread that makes them.
 */
package com.baidu.launcher.business;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.baidu.launcher.R;
import com.baidu.launcher.business.item.RecommendAppItem;
import com.baidu.launcher.business.item.RecommendFolderItem;
import com.baidu.launcher.business.item.RecommendResponceInfo;
import com.baidu.launcher.config.BusinessSettings;
import com.baidu.launcher.data.AllAppList;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.data.model.ItemInfo;
import com.baidu.launcher.download.core.DownloadTaskManager;
import com.baidu.launcher.service.BusinessIntentService;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.util.DownloadPaths;
import com.baidu.launcher.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * The business (recommendation) side of the launcher: the strategy in force with its app-store
 * list, the clicks on preset (recommended, not yet installed) items and on apps installed from a
 * recommendation.
 * <p>
 * A strategy comes from the business server: {cuid, strategyId} is posted as JSON to the
 * business_url setting; the reply {strategyId, start, end, timer, app[], widget[], folder[], store[]}
 * has the keys of the business.item beans. A new strategy becomes a task (its id): a task puts the
 * strategy's apps and folders into the app list's preset rows and, on Wi-Fi, fetches their APKs.
 * The "alarm.business" alarm repeats the sync every timer ms (a day by default); the
 * "alarm.strategy" alarms fire at the strategy's start and end.
 */
public class BusinessManager {
    private static BusinessManager instance;

    private final Context context;
    /** The last strategy received from the business server, or null. */
    RecommendResponceInfo strategy;

    private static final String ACTION_SYNC = "com.baidu.launcher.alarm.business";
    private static final String ACTION_STRATEGY = "com.baidu.launcher.alarm.strategy";

    /**
     * A stored strategy that no longer parses is dropped and strategy stays null, so getStrategyId
     * falls back to the saved id.
     */
    private BusinessManager(Context context) {
        this.context = context.getApplicationContext();
        String json = prefs().getString("strategy", null);
        if (json != null) {
            try {
                strategy = fromJson(new JSONObject(json), RecommendResponceInfo.class);
            } catch (Exception e) {
                strategy = null;
            }
        }
    }

    /**
     * synchronized so that two threads cannot build two instances; the first caller's context is
     * used, through its application context.
     */
    public static synchronized BusinessManager getInstance(Context context) {
        if (instance == null) {
            instance = new BusinessManager(context);
        }
        return instance;
    }

    /** Id of the strategy in force ("strategy_id"), -1 before the first one arrived. */
    public long getStrategyId(Context context) {
        // The in-memory strategy wins; the preference covers the time before any strategy parsed.
        // The context argument is used only for that fallback.
        if (strategy != null) {
            return strategy.getStrategyId();
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("strategy_id", -1);
    }

    /** The app stores the strategy recommends (RecommendAppItem), in its order. */
    public ArrayList getApps() {
        ArrayList<RecommendAppItem> apps = new ArrayList<RecommendAppItem>();
        // Without a strategy or a store list the result is an empty list, never null.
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
        // Items that are not ItemInfo have no package name, apkUrl or strategy key of their own;
        // their package can then come only from the intent's component.
        ItemInfo info = item instanceof ItemInfo ? (ItemInfo) item : null;
        String pkg = info != null ? info.packageName : null;
        if (pkg == null && item.intent != null && item.intent.getComponent() != null) {
            pkg = item.intent.getComponent().getPackageName();
        }
        if (pkg != null) {
            try {
                // Throws when the package is missing, and execution falls through to the download
                // path below.
                context.getPackageManager().getPackageInfo(pkg, 0);
                // A preset row has no intent: the caller starts the package's launch intent.
                if (item.intent == null) {
                    item.intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                }
                // An installed package without a launch activity gets a null launch intent, so
                // this returns false.
                return item.intent != null;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed yet
            }
        }
        String name = item.title == null ? "" : item.title.toString();
        // The item's own strategy key comes first, so an app from an earlier strategy still finds
        // its file; other items use the current strategy id.
        long key = info != null ? info.strategyKey : getStrategyId(context);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A downloaded APK goes to the package installer; otherwise the download address itself is
        // opened with ACTION_VIEW.
        if (DownloadPaths.hasLocalApk(name, key)) {
            intent.setDataAndType(Uri.fromFile(new File(DownloadPaths.getLocalApkPath(name, key))),
                    "application/vnd.android.package-archive");
        } else if (info != null && info.apkUrl != null) {
            intent.setData(Uri.parse(info.apkUrl));
        } else {
            // With neither a file nor an address, nothing is started and no event is reported.
            return false;
        }
        // There is no catch here, so a missing handler for the intent throws
        // ActivityNotFoundException to the caller.
        context.startActivity(intent);
        StatsReporter.reportEvent(context, name, key);
        // Also false after starting the installer or the address, so the caller does not launch
        // the item itself.
        return false;
    }

    /** An app installed from a recommendation was started: the click counts for its strategy. */
    public void reportBusinessClick(Context context, String packageName, String title, long id) {
        StatsReporter.reportEvent(context, packageName, id);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The sync interval: the strategy's timer, a day without one. */
    private long interval() {
        // A timer of 3600000 gives an hourly sync; a timer of 0 or less falls back to
        // AlarmManager.INTERVAL_DAY.
        return strategy != null && strategy.getTimer() > 0 ? strategy.getTimer() : AlarmManager.INTERVAL_DAY;
    }

    /** A sync is due: the last one is older than the interval (or failed). */
    public boolean hasPendingTasks() {
        // Before any sync the stored time is 0, so the interval has always passed and the first
        // call reports a sync as due.
        return System.currentTimeMillis() - prefs().getLong("business_sync_time", 0) >= interval();
    }

    /** Fetches the strategy and puts the waiting tasks' apps and folders into the data. */
    public void flushPendingTasks() {
        // The fetch comes first, so a strategy received now is already in the task list read next.
        fetchStrategy();
        ArrayList<Long> ids = getTaskIds(context);
        for (long id : ids) {
            processTask(id);
            // Wi-Fi is checked once per task, at that moment; without it no APK is queued for that
            // task in this sync.
            if (NetworkUtils.isWifiAvailable(context)) {
                processWifiTask(id);
            }
        }
        // The data is reloaded only when a task was put into it.
        if (!ids.isEmpty()) {
            finishTasks();
        }
    }

    /** Asks the business server for the strategy; a new one becomes a task. */
    private void fetchStrategy() {
        RecommendResponceInfo info;
        String json;
        try {
            JSONObject request = new JSONObject();
            request.put("cuid", getCuid());
            // Sends the id of the strategy in force, or -1 before the first one arrived.
            request.put("strategyId", getStrategyId(context));
            json = post(request.toString());
            info = fromJson(new JSONObject(json), RecommendResponceInfo.class);
        } catch (Exception e) {
            // A network or parse failure returns without saving the sync time, so hasPendingTasks
            // stays true and the next check tries again.
            return;
        }
        // The sync time is saved for every reply that parsed, even when the strategy is unchanged.
        SharedPreferences.Editor editor = prefs().edit().putLong("business_sync_time", System.currentTimeMillis());
        // Only a positive id that differs from the current one replaces the strategy. With current
        // id 5, a reply of 5 changes nothing; a reply of 6 makes 6 the strategy and the only
        // pending task.
        if (info.getStrategyId() > 0 && info.getStrategyId() != getStrategyId(context)) {
            strategy = info;
            // business_tasks is overwritten, not appended to, so it holds at most this one id.
            editor.putString("strategy", json).putLong("strategy_id", info.getStrategyId())
                    .putString("business_tasks", String.valueOf(info.getStrategyId()));
            // Request codes 1 and 2 keep the start and end alarms apart, so setting one does not
            // replace the other.
            setStrategyAlarm(1, info.getStart());
            setStrategyAlarm(2, info.getEnd());
        }
        editor.commit();
    }

    /** The strategies whose apps and folders wait to enter the data. */
    public ArrayList<Long> getTaskIds(Context context) {
        ArrayList<Long> ids = new ArrayList<Long>();
        // The ids are comma-separated and empty pieces are skipped, so "6," gives [6]. A piece
        // that is not a number makes Long.valueOf throw NumberFormatException.
        for (String id : prefs().getString("business_tasks", "").split(",")) {
            if (id.length() > 0) {
                ids.add(Long.valueOf(id));
            }
        }
        return ids;
    }

    /** Puts the apps and folders of the strategy id into the app list, once it has started. */
    public void processTask(long id) {
        long now = System.currentTimeMillis();
        // Nothing is written outside the strategy's window: before its start, or at or after a
        // positive end; an end of 0 leaves it open. With start 1000 and end 2000, now 1500 goes on
        // and now 2000 returns.
        if (strategy == null || strategy.getStrategyId() != id || now < strategy.getStart()
                || (strategy.getEnd() > 0 && now >= strategy.getEnd())) {
            return;
        }
        // Old preset rows are removed first, so running a task twice does not duplicate them.
        removePresetRows();
        ContentResolver cr = context.getContentResolver();
        for (RecommendAppItem app : list(strategy.getApp())) {
            // Top-level apps get container -1000, the same value the folder rows below get. Apps
            // inside a folder get the id of their folder's new row instead.
            insertApp(app, -1000);
        }
        for (RecommendFolderItem folder : list(strategy.getFolder())) {
            ContentValues values = new ContentValues();
            values.put("title", folder.getName());
            values.put("container", -1000);
            values.put("itemType", 11);
            values.put("sort_index", folder.getRank());
            values.put("isPreset", 1);
            // The returned URI ends in the new row's id, which parseId reads for the folder's
            // apps.
            Uri uri = cr.insert(AllAppList.CONTENT_URI, values);
            for (RecommendAppItem app : list(folder.getAppList())) {
                insertApp(app, ContentUris.parseId(uri));
            }
        }
    }

    /** On Wi-Fi: fetches the APKs of the strategy's apps that are not downloaded yet. */
    public void processWifiTask(long id) {
        if (strategy == null || strategy.getStrategyId() != id) {
            return;
        }
        // list copies the array, so adding the folder apps does not change the strategy's own
        // arrays.
        ArrayList<RecommendAppItem> apps = list(strategy.getApp());
        for (RecommendFolderItem folder : list(strategy.getFolder())) {
            apps.addAll(list(folder.getAppList()));
        }
        for (RecommendAppItem app : apps) {
            // Apps without a download address are skipped, and so are those whose file already
            // exists, so a repeated run queues only what is missing.
            if (app.getApk() != null && !DownloadPaths.hasLocalApk(app.getName(), id)) {
                DownloadTaskManager.getInstance().addDownloadTask(context, app.getApk(),
                        DownloadPaths.getLocalApkPath(app.getName(), id), app.getName());
            }
        }
    }

    /** The tasks are done: the app list loads the preset rows again. */
    public void finishTasks() {
        // Clears every pending id at once, including one that processTask skipped because its
        // strategy had not started yet. Its rows come in later through the start alarm and
        // handleStrategy.
        prefs().edit().remove("business_tasks").commit();
        AppsDataManager data = AppsDataManager.getInstance(context);
        // A list that is already loaded reloads now; one that is not loaded yet is reset instead.
        if (data.isLoaded()) {
            data.reload();
        } else {
            data.reset();
        }
    }

    /**
     * A strategy alarm: at the strategy's end its rows leave the app list; at its start they come
     * in.
     */
    public void handleStrategy(BusinessIntentService service, long time) {
        if (strategy == null) {
            return;
        }
        // The alarm's time decides. At or after a positive end the rows are removed; any earlier
        // time, such as the start alarm, runs the task, which itself writes only inside the
        // window.
        if (strategy.getEnd() > 0 && time >= strategy.getEnd()) {
            removePresetRows();
        } else {
            processTask(strategy.getStrategyId());
        }
        // Called in both cases, so the app list picks up either the removal or the new rows.
        finishTasks();
    }

    /** The launcher's first start: the strategy is fetched and put into the data, the sync set. */
    public void initBusiness(BusinessIntentService service) {
        // The data is filled first; the repeating alarm is set afterwards.
        flushPendingTasks();
        scheduleTasks();
    }

    private PendingIntent syncIntent(int flags) {
        // Uses the same request code and intent every time, so all calls refer to one
        // PendingIntent. With FLAG_NO_CREATE, isScheduled gets null when that PendingIntent does
        // not exist.
        return PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_SYNC).setPackage(context.getPackageName()), flags);
    }

    /** The repeating sync alarm is set. */
    public boolean isScheduled() {
        return syncIntent(PendingIntent.FLAG_NO_CREATE) != null;
    }

    /** Fetches the strategy and sets the repeating sync alarm. */
    public void scheduleTasks() {
        fetchStrategy();
        // The interval is read after the fetch, so a new strategy's timer sets the period; the
        // first alarm fires one interval from now.
        long interval = interval();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + interval, interval, syncIntent(0));
    }

    /** The sync that is due is called off (no network, or just done): the alarm brings the next. */
    public void cancelSchedule() {
        // Saving now as the sync time makes hasPendingTasks false until the interval passes again,
        // and the server is not contacted.
        prefs().edit().putLong("business_sync_time", System.currentTimeMillis()).commit();
    }

    private void setStrategyAlarm(int code, long time) {
        // A time in the past sets no alarm. A strategy that has already started gets only its end
        // alarm, and an end of 0 gets none.
        if (time > System.currentTimeMillis()) {
            // FLAG_UPDATE_CURRENT replaces extra_time in an earlier alarm with the same request
            // code.
            Intent intent = new Intent(ACTION_STRATEGY).setPackage(context.getPackageName()).putExtra("extra_time", time);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, time,
                    PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /** The preset rows of the app list and the business table are dropped. */
    private void removePresetRows() {
        ContentResolver cr = context.getContentResolver();
        // Only app-list rows with isPreset = 1 are removed, while the business table is emptied
        // entirely.
        cr.delete(AllAppList.CONTENT_URI, "isPreset=?", new String[]{"1"});
        cr.delete(BusinessSettings.URI_PRESET_APP, null, null);
    }

    /** One recommended app: its business row (with the icon fetched) and its app-list row. */
    private void insertApp(RecommendAppItem app, long container) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackagename());
        values.put("apk_url", app.getApk());
        values.put("description", app.getDescription());
        // Reads the current strategy, so this may run only while strategy is set; processTask
        // checks that before calling it.
        values.put("strategy_key", strategy.getStrategyId());
        try {
            // The icon is downloaded on this thread as raw bytes; on any failure the icon column
            // is simply left out.
            values.put("icon", read(new URL(app.getIcon()).openStream()));
        } catch (Exception e) {
            // without an icon the app list leaves the item out
        }
        ContentResolver cr = context.getContentResolver();
        // The business row is inserted first, because the app-list row stores its id in presetID.
        long presetId = ContentUris.parseId(cr.insert(BusinessSettings.URI_PRESET_APP, values));
        values = new ContentValues();
        values.put("title", app.getName());
        values.put("container", container);
        values.put("itemType", 10);
        values.put("sort_index", app.getRank());
        values.put("presetID", presetId);
        values.put("isPreset", 1);
        cr.insert(AllAppList.CONTENT_URI, values);
    }

    /** This installation's id for the business server, made once. */
    private String getCuid() {
        // Generated on first use and then kept, so the id stays the same until the preferences are
        // cleared.
        String cuid = prefs().getString("cuid", null);
        if (cuid == null) {
            cuid = UUID.randomUUID().toString();
            prefs().edit().putString("cuid", cuid).commit();
        }
        return cuid;
    }

    private String post(String body) throws IOException {
        // The preference overrides the address built into the resources.
        String url = prefs().getString("business_url", context.getString(R.string.business_url));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 becomes an IOException, which fetchStrategy handles like
            // any other network failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("business server answered " + conn.getResponseCode());
            }
            return new String(read(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Closes the stream in every case, so callers need not. The bytes are returned raw; post
     * decodes them as UTF-8.
     */
    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static <T> ArrayList<T> list(T[] items) {
        // Always returns a new list that can be changed, empty for a null array, so callers may
        // add to it.
        return items == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(items));
    }

    /** Fills a business.item bean from JSON: each field takes the key of its name. */
    static <T> T fromJson(JSONObject json, Class<T> type) throws Exception {
        // The type needs an accessible no-argument constructor; otherwise newInstance throws and
        // fetchStrategy treats the reply as failed.
        T bean = type.newInstance();
        for (Field f : type.getDeclaredFields()) {
            // A key missing from the JSON leaves the field at its default, for example 0 for a
            // long or null for an array.
            if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName())) {
                continue;
            }
            f.setAccessible(true);
            Class<?> c = f.getType();
            // Only String, long, int and arrays of beans are filled; fields of any other type are
            // left alone.
            if (c == String.class) {
                f.set(bean, json.getString(f.getName()));
            } else if (c == long.class) {
                f.setLong(bean, json.getLong(f.getName()));
            } else if (c == int.class) {
                f.setInt(bean, json.getInt(f.getName()));
            } else if (c.isArray()) {
                // Each element must be a JSON object and is filled recursively with the component
                // type, so "app":[{…},{…}] becomes a two-element RecommendAppItem array.
                JSONArray a = json.getJSONArray(f.getName());
                Object items = Array.newInstance(c.getComponentType(), a.length());
                for (int i = 0; i < a.length(); i++) {
                    Array.set(items, i, fromJson(a.getJSONObject(i), c.getComponentType()));
                }
                f.set(bean, items);
            }
        }
        return bean;
    }
}
