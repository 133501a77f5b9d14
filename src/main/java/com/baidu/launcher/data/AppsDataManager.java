/*
 * Keeps an in-memory model of the launchable apps, the folders and the top-level items, built from
 * the package manager and a content-provider table, and keeps that table and the registered
 * listeners in step with it. One static background thread runs the first load, reloads,
 * package-broadcast handling and most database writes, each posted as a small Runnable task.
 * ensureLoaded builds the model once under loadLock: preset rows first, then saved rows, then the
 * activities from the launcher query, each merged with its saved row. reset drops the model so
 * that the next ensureLoaded builds it again. As a BroadcastReceiver it turns package added,
 * removed, changed and external-storage broadcasts into PackageUpdateTask runs, which update the
 * AppStore, the table and the listeners. The getters return shallow clones, so callers may change
 * the returned lists but share the items in them.
 */
package com.baidu.launcher.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.launcher.config.BitmapLoader;
import com.baidu.launcher.config.BusinessSettings;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.ItemInfo;
import com.baidu.launcher.data.model.WidgetInfo;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton whose instance and appContext are static, so the static nested tasks below can reach
 * them; those tasks assume getInstance has already run.
 */
public class AppsDataManager extends BroadcastReceiver {
    /**
     * Set once by the constructor to the application context; the static tasks and installTime
     * read it, so they work only after the first getInstance.
     */
    static Context appContext;

    /**
     * The five operation codes below are passed to PackageUpdateTask and are also sent to
     * listeners as the category in notifyItemsChanged.
     */
    private static final int UPDATE_APP_DATA = 0;

    private static final int REMOVE_APP_DATA = 1;

    private static final int CHANGE_APP_STATE = 2;

    private static final int ADD_EXTERNAL_APP_DATA = 3;

    private static final int REMOVE_EXTERNAL_APP_DATA = 4;

    /**
     * Holds the app list in data, plus the added, removed and modified lists that
     * PackageUpdateTask copies out and empties after each batch of packages.
     */
    AppStore appStore;

    static AppsDataManager instance;

    /**
     * Top-level folders read from saved folder rows whose container is -1000, plus those passed to
     * addFolder; ensureLoaded clears it before each load.
     */
    private ArrayList<FolderInfo> folders;

    private ItemCache itemCache;

    /**
     * Items whose container is -1000 in loadPresetItems, including preset folders, plus those
     * passed to addItem; loadPresetItems clears it on each call.
     */
    ArrayList<ItemInfo> desktopItems;

    IconCache iconCache;

    /**
     * define a single HandlerThread as the WorkerThread for all the working tasks needed.
     */
    private static final HandlerThread workerThread = new HandlerThread(
            "apps-data-manager");

    /**
     * Handler for the work thread (workerThread)
     */
    private static final Handler workerHandler;

    /**
     * Only getInstance calls this; it keeps the application context rather than the given one, and
     * the listener list starts empty here.
     */
    private AppsDataManager(Context context) {
        appContext = context.getApplicationContext();
        iconCache = IconCache.getInstance(context);
        appStore = new AppStore(iconCache);
        itemCache = new ItemCache(appContext);

        folders = new ArrayList<FolderInfo>();
        desktopItems = new ArrayList<ItemInfo>();

        listeners = new ArrayList<AppsDataListener>();
    }

    static {
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Called from ReloadTask and PackageUpdateTask, so in those cases listeners run on the worker
     * thread, not on the main thread.
     */
    final void notifyItemsChanged(ArrayList apps, int cate) {
        for (AppsDataListener listener : listeners) {
            listener.onItemsChanged(apps, cate);
        }
    }

    /**
     * Returns the singleton object of this class.
     *
     * @param context Context
     * @return the singleton object of this class
     */
    public static synchronized AppsDataManager getInstance(Context context) {
        // Only the first call creates the instance; the context passed on later calls is ignored.
        if (instance == null) {
            instance = new AppsDataManager(context);
            // The first load runs on the worker thread, so the caller is not blocked by it; a
            // getter called meanwhile waits on loadLock inside ensureLoaded.
            workerHandler.post(new LaunchRunnable());
        }
        return instance;
    }

    /**
     * Builds the model at most once per reset; every getter that calls it blocks on loadLock while
     * another thread is loading.
     */
    final void ensureLoaded() {
        synchronized (loadLock) {
            DebugLog.enter();
            if (loaded) {
                DebugLog.d("AppsDataManager", "already loaded, leave directly");
                DebugLog.leave();
                return;
            }

            // Stale data from before a reset is dropped before rebuilding; folders must be empty
            // because loadDatabaseItems appends to it.
            appStore.clear();
            folders.clear();
            desktopItems.clear();

            /**
             * step one ==> get preset items first
             * */
            ArrayList<ItemInfo> presetItems = loadPresetItems();

            /**
             * step two ==> get all the items saved in database
             * */
            ArrayList<AppInfo2> savedItems = new ArrayList<AppInfo2>();
            // Fills savedItems with the non-preset app rows and appends the saved top-level folder
            // rows to the folders field.
            loadDatabaseItems(savedItems);

            FolderInfo folder = null;
            /**
             * step three ==> put the preset items into their folders
             * */
            int presetSize = presetItems.size();
            // The cast relies on loadPresetItems returning folder contents, which are AppInfo2
            // objects.
            for (int i = 0; i < presetSize; i++) {
                AppInfo2 item = (AppInfo2) presetItems.get(i);

                // update folder's items
                folder = findFolderById(folders, item.container);
                if (folder != null) {
                    folder.add(item);
                }
            }

            /**
             * collect all the folders, including those on the desktop
             * */
            ArrayList<FolderInfo> allContainers = new ArrayList<FolderInfo>();
            // Both saved folders and preset desktop folders can hold saved apps, so both are
            // searched when saved apps are placed.
            allContainers.addAll(folders);
            for (ItemInfo item : desktopItems) {
                if (item instanceof FolderInfo) {
                    allContainers.add((FolderInfo) item);
                }
            }

            /*
             * Note: Gets the list of apps we have installed in the PHONE.
             */
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            // ACTION_MAIN with CATEGORY_LAUNCHER selects the activities shown in a launcher.
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = appContext.getPackageManager();

            List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
            // Returning here leaves loaded false, so the next ensureLoaded call tries the whole
            // load again.
            if (apps == null) {
                DebugLog.e("AppsDataManager", "apps is NULL");
                DebugLog.leave();
                return;
            }
            int appSize = apps.size();
            // The same holds for an empty result: the store stays empty and loaded stays false.
            if (appSize == 0) {
                DebugLog.e("AppsDataManager", "NO Apps in the PHONE !!");
                DebugLog.leave();
                return;
            }

            // With saved rows, installed apps are merged with them; without any, this counts as a
            // first run and the app list is saved.
            boolean hasSavedApps = (savedItems.size() > 0);
            if (hasSavedApps) {
                DebugLog.d("AppsDataManager", "we have saved apps");
                for (int i = 0; i < appSize; i++) {
                    // Each resolved activity becomes an AppInfo2 whose label and icon come through
                    // iconCache.
                    AppInfo2 app = new AppInfo2(apps.get(i), iconCache, appContext);
                    // Saved rows are matched by component name; a match copies the saved placement
                    // and counters onto the fresh app.
                    AppInfo2 info = findAppByComponent(savedItems, app.componentName);
                    if (info != null) {
                        // it's item saved in database, so we just need to
                        // merge the saved info with app's name and icon
                        app.id = info.id;
                        app.position = info.position;
                        app.container = info.container;
                        app.visible = info.visible;
                        app.isPreset = info.isPreset;
                        app.presetId = info.presetId;
                        app.status = info.status;
                        app.launchCount = info.launchCount;
                        // An app never launched gets status 3, the same value loadDatabaseItems
                        // gives such rows.
                        if (app.launchCount < 1) {
                            app.status = 3;
                        }

                        // add the app to its folder
                        if (app.container != -1000L) {
                            folder = findFolderById(allContainers, app.container);
                            if (folder != null)
                                folder.add(app);
                        }

                        // Removing the matched row stops it matching another activity and shortens
                        // later searches; rows left at the end have no installed activity and are
                        // not loaded.
                        savedItems.remove(info);
                    }
                    // Every installed activity is added, whether or not it had a saved row; one
                    // without a row keeps the defaults of a new AppInfo2.
                    appStore.add(app);
                }
            } else {
                DebugLog.d("AppsDataManager", "NO saved apps");
                for (int i = 0; i < appSize; i++) {
                    AppInfo2 app = new AppInfo2(apps.get(i), iconCache, appContext);
                    appStore.add(app);
                }

                // Type 0 is the app-name comparator, so a first run saves the apps in name order,
                // each at its index in the sorted list.
                Collections.sort(appStore.data, getComparator(0));
                // A clone is posted so the worker saves this snapshot of the list even if
                // appStore.data changes afterwards; the items themselves are shared.
                postItemList((ArrayList<ItemInfo>) appStore.data.clone());

            }
            // Whatever the load left in appStore.added is cleared, since PackageUpdateTask reads
            // that list as newly installed apps.
            appStore.added.clear();
            // Set only here, at the end of a complete load.
            loaded = true;
            DebugLog.leave();
        }
    }

    /**
     * Posts a task that saves the given items to the database.
     *
     * @param added the collection of apps that are added
     */
    private void postItemList(final ArrayList<ItemInfo> added) {
        workerHandler.post(new SaveItemsTask(this, added));
    }

    /**
     * Loads the preset items of the app list.
     *
     * @return the loaded list of preset items
     */
    final ArrayList<ItemInfo> loadPresetItems() {
        DebugLog.enter();
        desktopItems.clear();
        String selections = "isPreset=1";
        Cursor c = appContext.getContentResolver().query(AllAppList.CONTENT_URI_WITH_STRATEGY, new String[]{
                "allapplist._id",
                "title",
                "container",
                "itemType",
                "sort_index",
                "presetID",
                "visible",
                "strategy.strategy_key"
        }, selections, null,
                "strategy.strategy_key DESC");
        ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();

        // A missing cursor or no rows gives an empty list, with desktopItems already emptied.
        if (c == null || !c.moveToFirst()) {
            DebugLog.e("AppsDataManager", "cursor is NULL or can NOT move to first");
            if (c != null) {
                c.close();
            }
            DebugLog.leave();
            return result;
        }

        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        // These lookups sit before the try, so a missing column throws IllegalArgumentException
        // out to the caller.
        final int idIndex = c.getColumnIndexOrThrow("_id");
        final int titleIndex = c.getColumnIndexOrThrow("title");
        final int containerIndex = c.getColumnIndexOrThrow("container");
        final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
        final int sortIndex = c.getColumnIndexOrThrow("sort_index");
        final int presetIdIndex = c.getColumnIndexOrThrow("presetID");
        final int visibleIndex = c.getColumnIndexOrThrow("visible");

        try {
            do {
                ItemInfo item;
                final int itemType = c.getInt(itemTypeIndex);
                final long id = c.getLong(idIndex);

                // Folder rows go through getOrCreateFolder, so a folder row read after its
                // children reuses the FolderInfo they were already added to; for example a child
                // with container 7 read first creates the entry for 7, and the later row with id 7
                // fills in that same object.
                if (itemType == 11) {
                    item = getOrCreateFolder(folders, id);
                } else {
                    item = new AppInfo2();
                }

                final long presetId = c.getLong(presetIdIndex);
                // Fills packageName, icon, apkUrl, description and strategyKey from the preset
                // table; if no row is found the item is left as it was.
                loadItemDetails(item, presetId);

                /**
                 * we need to check if the item is available or not, if we can NOT get the item details, which means we can NOT get
                 * the icon as well, then we leave this item along.
                 * */
                if (item.icon == null && itemType != 11) {
                    // item can NOT be shown, just leave it along.
                } else {
                    item.id = id;
                    item.title = c.getString(titleIndex);
                    item.container = c.getInt(containerIndex);
                    item.itemType = itemType;
                    item.position = c.getInt(sortIndex);
                    item.isPreset = true;
                    // Rows of item type 10 are marked as placeholders.
                    item.placeholder = itemType == 10;
                    item.presetId = presetId;
                    item.visible = c.getInt(visibleIndex) > 0;
                    item.status = 0;

                    DebugLog.e("AppsDataManager", "title " + item.title + ", preset id " + item.presetId);

                    // Top-level items go to desktopItems; others go into the folder for their
                    // container id, created on demand.
                    if (item.container != -1000L) {
                        // Add the item into folder container
                        FolderInfo folderInfo = getOrCreateFolder(folders, item.container);
                        folderInfo.add(item);
                    } else {
                        // otherwise this is a normal item.
                        desktopItems.add(item);
                    }
                }
            } while (c.moveToNext());

            // Folders that are top-level items are skipped; the contents of every other folder are
            // returned as one flat list, for example a desktop folder with 3 apps and a nested
            // folder with 2 give a result of 2 apps.
            Iterator<Long> ite = folders.keySet().iterator();
            while (ite.hasNext()) {
                Long key = ite.next();
                FolderInfo info = folders.get(key.longValue());
                if (desktopItems.contains(info) == false) {
                    result.addAll(info.getContents());
                }
            } // end of while
        } catch (Exception e) {
        }
        if (c != null) {
            c.close();
        }
        DebugLog.leave();
        return result;
    }

    /**
     * Returns the FolderInfo already stored under id or stores a new one, so repeated calls for
     * the same id share one object.
     */
    private FolderInfo getOrCreateFolder(HashMap<Long, FolderInfo> folders, long id) {
        FolderInfo folderInfo = folders.get(id);
        if (folderInfo == null || !(folderInfo instanceof FolderInfo)) {
            folderInfo = new FolderInfo();
            folders.put(id, folderInfo);
        }

        return folderInfo;
    }

    /**
     * Loads the package name, icon and download details of a preset item.
     *
     * @param item
     * @param presetId
     */
    private void loadItemDetails(ItemInfo item, long presetId) {
        DebugLog.enter();
        Uri uri = BusinessSettings.URI_PRESET_APP;

        String[] projection = new String[]{
                "package_name", "icon",
                "apk_url", "description",
                "strategy_key"
        };

        // The id is a long, so concatenating it into the selection gives a plain number
        // comparison.
        final String selection = "business._id=" + presetId;
        /*
         * query the item cursor.
         */
        Cursor c = appContext.getContentResolver().query(uri, projection, selection, null, null);

        if (c == null || !c.moveToFirst()) {
            DebugLog.e("AppsDataManager", "cursor is NULL or can NOT move to first");
            if (c != null) {
                c.close();
            }
            DebugLog.leave();
            return;
        }

        try {

            // getColumnIndex gives -1 for a missing column, and reading index -1 throws; the catch
            // below then leaves the fields set before that point.
            final int pkgNameIdx = c.getColumnIndex("package_name");
            final int iconIdx = c.getColumnIndex("icon");
            item.packageName = c.getString(pkgNameIdx);
            item.icon = decodeIcon(c, iconIdx);
            item.apkUrl = c.getString(c.getColumnIndex("apk_url"));
            item.description = c.getString(c.getColumnIndex("description"));
            item.strategyKey = c.getLong(c.getColumnIndex("strategy_key"));

        } catch (Exception e) {
            // Ignore
        }

        if (c != null) {
            c.close();
        }
        DebugLog.leave();
    }

    /**
     * Decodes the icon stored in the given column of the cursor.
     *
     * @param c
     * @param iconIndex
     * @return the decoded bitmap, or null if it can not be decoded
     */
    private Bitmap decodeIcon(final Cursor c, int iconIndex) {
        // A null blob makes data.length throw, which the catch turns into a null result, as does
        // data that BitmapFactory cannot decode.
        byte[] data = c.getBlob(iconIndex);
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Drawn at the installed apps' icon size, whatever size the server sent.
            if (b != null) {
                b = BitmapLoader.createIconBitmap(new BitmapDrawable(appContext.getResources(), b), appContext);
            }
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Clears the preset flag of the preset folders on the desktop.
     */
    final void hidePresetItems() {
        ContentValues values = new ContentValues();
        for (ItemInfo item : desktopItems) {
            if (item instanceof FolderInfo && isPresetItem(item.id)) {
                // One ContentValues object is reused, so it is cleared before each folder's
                // update.
                values.clear();
                values.put("isPreset", -1);
                item.isPreset = false;
                appContext.getContentResolver().update(AllAppList.getContentUri(item.id, false), values, null,
                        null);
            }
        }
    }

    /**
     * True only when the row exists and its isPreset value is 1, the value loadPresetItems selects.
     * A missing cursor or a missing row gives false.
     */
    private boolean isPresetItem(long id) {
        Cursor c = appContext.getContentResolver().query(AllAppList.CONTENT_URI,
                new String[]{"isPreset"}, "_id = " + id, null,
                null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int flag = c.getInt(c.getColumnIndex("isPreset"));
                    return 1 == flag;
                }
            } finally {
                c.close();
            }

            if (c != null) {
                c.close();
            }
        }

        return false;
    }

    /**
     * Re-loads all the apps info store
     */
    public void reload() {
        synchronized (loadLock) {
            DebugLog.enter();

            if (!loaded) {
                DebugLog.d("AppsDataManager", "loading apps currently");
                DebugLog.leave();
                return;
            }

            // The reload runs on the worker thread after any tasks already queued there.
            workerHandler.post(new ReloadTask(this));

        }
    }

    /**
     * Changed by the add, remove and clear methods and walked by the notify methods, some of which
     * run on the worker thread.
     */
    ArrayList<AppsDataListener> listeners;

    /**
     * Empties the store, folders and icon cache and drops the loaded flag; desktopItems is left as
     * is, but ensureLoaded empties it when it next rebuilds.
     */
    public void reset() {
        synchronized (loadLock) {
            DebugLog.enter();
            appStore.clear();
            folders.clear();
            iconCache.clear();

            loaded = false;
            DebugLog.leave();
        }
    }

    /*
     * Add a new listener to be notified when applications are added/removed.
     * @param listener the new listener
     */
    public void addListener(AppsDataListener listener) {
        // Duplicates, by equals, are ignored, so a listener is notified at most once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /*
     * Remove a listener from the array of listeners.
     * @param listener the listener
     */
    public void removeListener(AppsDataListener listener) {
        listeners.remove(listener);
    }

    /*
     * Clearing all the listeners.
     */
    public void clearListeners() {
        listeners.clear();
    }

    /*
     * Return the latest data of application store.
     */
    public ArrayList<AppInfo2> getApps() {
        // Loads first if needed, so on the main thread this call can wait for a whole load.
        ensureLoaded();
        return (ArrayList<AppInfo2>) appStore.data.clone();
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Filters a copy; apps with visible false stay in the store.
     */
    public ArrayList<AppInfo2> getVisibleApps() {
        ArrayList<AppInfo2> result = getApps();
        Iterator<AppInfo2> ite = result.iterator();
        while (ite.hasNext()) {
            AppInfo2 app = ite.next();
            if (!app.visible) {
                ite.remove();
            }
        }
        return result;
    }

    /**
     * Linear search returning the first folder with that id, or null when none matches.
     */
    public FolderInfo findFolderById(ArrayList<FolderInfo> folders, long id) {
        Iterator<FolderInfo> ite = folders.iterator();
        while (ite.hasNext()) {
            FolderInfo folder = ite.next();
            if (id == folder.id) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Holds only the saved top-level folders and those added by addFolder; preset desktop folders
     * are in desktopItems instead.
     */
    public ArrayList<FolderInfo> getFolders() {
        ensureLoaded();
        return (ArrayList<FolderInfo>) folders.clone();
    }

    /**
     * Reads every row whose isPreset is below 1 or null, which includes rows set to -1 by
     * hidePresetItems; app rows go into savedApps and top-level folder rows are appended to the
     * folders field.
     */
    public void loadDatabaseItems(ArrayList<AppInfo2> savedApps) {
        DebugLog.enter();
        Cursor c = appContext.getContentResolver().query(AllAppList.CONTENT_URI, null,
                "isPreset<1 or isPreset is null",
                null, null);

        if (c == null || !c.moveToFirst()) {
            DebugLog.e("AppsDataManager", "cursor is NULL or can NOT move to first");
            if (c != null) {
                c.close();
            }
            DebugLog.leave();
            return;
        }

        try {

            final int idIndex = c.getColumnIndexOrThrow("_id");
            final int sortIndex = c.getColumnIndexOrThrow("sort_index");
            final int intentIndex = c.getColumnIndexOrThrow("intent");
            final int titleIndex = c.getColumnIndexOrThrow("title");
            final int containerIndex = c.getColumnIndexOrThrow("container");
            final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
            final int visibleIndex = c.getColumnIndexOrThrow("visible");
            final int clickCountIndex = c.getColumnIndexOrThrow("clickCount");
            final int presetIdIndex = c.getColumnIndexOrThrow("presetID");

            do {
                final int itemType = c.getInt(itemTypeIndex);

                switch (itemType) {
                    case 10:
                        String intentDescription = c.getString(intentIndex);
                        Intent intent;
                        try {
                            intent = Intent.parseUri(intentDescription, 0);
                        } catch (URISyntaxException e) {
                            // Inside a do-while, continue jumps to the moveToNext condition, so a
                            // row with a bad intent is skipped rather than restarting the loop.
                            continue;
                        }

                        ComponentName cn = intent.getComponent();
                        // Rows whose intent names no component are skipped, since apps are matched
                        // by component.
                        if (cn != null) {
                            AppInfo2 item = new AppInfo2();
                            item.id = c.getLong(idIndex);
                            item.container = c.getInt(containerIndex);
                            item.componentName = cn;
                            item.position = c.getInt(sortIndex);
                            item.visible = c.getInt(visibleIndex) > 0;

                            int clickCount = c.getInt(clickCountIndex);
                            // The preset id is read with getInt and widened to long.
                            long presetId = c.getInt(presetIdIndex);
                            item.presetId = presetId;
                            item.launchCount = clickCount;

                            if (clickCount < 1) {
                                item.status = 3;
                            }

                            savedApps.add(item);
                        }
                        break;

                    default:
                        // Rows of type 11 become folders; of those only folders whose container is
                        // -1000 are kept, and rows of other types are ignored.
                        if (itemType == 11) {
                            FolderInfo folderInfo = new FolderInfo();

                            long id = c.getLong(idIndex);
                            String folderTitle = c.getString(titleIndex);

                            folderInfo.setTitle(folderTitle);
                            folderInfo.id = id;

                            folderInfo.container = c.getInt(containerIndex);
                            folderInfo.position = c.getInt(sortIndex);
                            folderInfo.visible = c.getInt(visibleIndex) > 0;

                            if (folderInfo.container == -1000) {
                                folders.add(folderInfo);
                            }
                        }
                }
            } while (c.moveToNext());
        } catch (Exception e) {
        }

        if (c != null) {
            c.close();
        }

        DebugLog.leave();
    }

    /**
     * Same query as loadDatabaseItems, but reads only app rows and only their id, container,
     * position and visibility; PackageUpdateTask uses it to find saved rows for newly added apps.
     */
    public void loadDatabaseApps(ArrayList<AppInfo2> savedApps) {
        DebugLog.enter();
        Cursor c = appContext.getContentResolver().query(AllAppList.CONTENT_URI, null,
                "isPreset<1 or isPreset is null",
                null, null);

        if (c == null || !c.moveToFirst()) {
            DebugLog.e("AppsDataManager", "cursor is NULL or can NOT move to first");
            if (c != null) {
                c.close();
            }
            DebugLog.leave();
            return;
        }

        try {

            final int idIndex = c.getColumnIndexOrThrow("_id");
            final int sortIndex = c.getColumnIndexOrThrow("sort_index");
            final int intentIndex = c.getColumnIndexOrThrow("intent");
            final int containerIndex = c.getColumnIndexOrThrow("container");
            final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
            final int visibleIndex = c.getColumnIndexOrThrow("visible");

            do {
                final int itemType = c.getInt(itemTypeIndex);

                switch (itemType) {
                    case 10:
                        String intentDescription = c.getString(intentIndex);
                        Intent intent;
                        try {
                            intent = Intent.parseUri(intentDescription, 0);
                        } catch (URISyntaxException e) {
                            continue;
                        }

                        ComponentName cn = intent.getComponent();
                        if (cn != null) {
                            AppInfo2 item = new AppInfo2();
                            item.id = c.getLong(idIndex);
                            item.container = c.getInt(containerIndex);
                            item.componentName = cn;
                            item.position = c.getInt(sortIndex);
                            item.visible = c.getInt(visibleIndex) > 0;

                            savedApps.add(item);
                        }
                        break;

                    default:
                        break;
                }
            } while (c.moveToNext());
        } catch (Exception e) {
        }

        if (c != null) {
            c.close();
        }

        DebugLog.leave();
    }

    public void addFolder(FolderInfo folder) {
        // A folder already listed here or already among the desktop items is not added, so no
        // folder appears in both lists.
        if (folders.contains(folder) == false && desktopItems.contains(folder) == false) {
            folders.add(folder);
        }
    }

    public void removeFolder(FolderInfo folder) {
        folders.remove(folder);
    }

    public ArrayList<ItemInfo> getDesktopItems() {
        ensureLoaded();
        // Shallow clone after making sure the data is loaded.
        return (ArrayList<ItemInfo>) desktopItems.clone();
    }

    public void removeItem(ItemInfo item) {
        desktopItems.remove(item);
    }

    public void addItem(ItemInfo item) {
        // Skips an item already present, by equals.
        if (!desktopItems.contains(item)) {
            desktopItems.add(item);
        }
    }

    public ArrayList<FolderInfo> getVisibleFolders() {
        // Works on the clone from getFolders, so the stored list keeps hidden folders.
        ArrayList<FolderInfo> folders = getFolders();
        Iterator<FolderInfo> ite = folders.iterator();
        while (ite.hasNext()) {
            FolderInfo folder = ite.next();
            if (!folder.visible) {
                ite.remove();
            }
        }
        return folders;
    }

    /**
     * Created on first use and then shared by all callers.
     */
    private static Comparator appNameComparator;

    public static Comparator getAppNameComparator(PackageManager pm) {
        if (appNameComparator == null) {
            appNameComparator = new AppNameComparator(pm);
        }
        return appNameComparator;
    }

    private static Comparator packageComparator;

    /**
     * Maps 0 and any other unknown value to app name, 1 to package, 2 to row id and 3 to preset
     * order; for example type 5 gives the app-name comparator.
     */
    private Comparator getComparator(int type) {
        if (type == 2) {
            return defaultComparator;
        } else if (type == 3) {
            return presetComparator;
        } else if (type == 1) {
            return getPackageComparator(appContext.getApplicationContext().getPackageManager());
        } else {
            return getAppNameComparator(appContext.getApplicationContext().getPackageManager());
        }
    }

    public static Comparator getPackageComparator(PackageManager pm) {
        if (packageComparator == null) {
            packageComparator = new PackageComparator(pm);
        }
        return packageComparator;
    }

    public static final Comparator defaultComparator = new DefaultComparator();

    public static final Comparator presetComparator = new PresetComparator();

    /**
     * Static lock guarding the load state and the store changes made by PackageUpdateTask.
     */
    static final Object loadLock = new Object();

    /**
     * True only after a complete ensureLoaded and until the next reset.
     */
    private boolean loaded = false;

    /**
     * Sets the position of the item and inserts it into the database.
     *
     * @param item the item to be inserted.
     */
    public void saveItem(ItemInfo item, long container, int sortIndex) {
        item.container = container;
        item.position = sortIndex;
        ContentValues values = new ContentValues();
        item.writeToValues(values, appContext);

        // A folder is inserted at once on the calling thread, so its id is set when saveItem
        // returns; any other item is inserted later on the worker thread and keeps its old id
        // until then.
        if (item instanceof FolderInfo) {
            insertItem(values, item);
        } else {
            workerHandler.post(new InsertItemTask(this, values, item));
        }
    }

    /**
     * On success the new row id, the last segment of the returned URI, becomes the item's id; a
     * null result leaves the id unchanged.
     */
    private void insertItem(ContentValues values, ItemInfo item) {
        // Insert new item into the database
        ContentResolver cr = appContext.getContentResolver();
        Uri result = cr.insert(AllAppList.CONTENT_URI, values);
        if (result != null) {
            item.id = ContentUris.parseId(result);
        }
    }

    /**
     * Updates the item in memory at once and posts a write of only container and sort_index to its
     * existing row.
     */
    public void updateItemLocation(ItemInfo info, long container, int sortIndex) {
        info.container = container;
        info.position = sortIndex;
        Uri uri = AllAppList.getContentUri(info.id, false);

        ContentValues values = new ContentValues();
        values.put("container", info.container);
        values.put("sort_index", info.position);

        workerHandler.post(new UpdateItemTask(this, uri, values));
    }

    public void moveItem(ItemInfo info, long container, int sortIndex) {
        // An id of -1 means the item has no row yet, so it is inserted; any other id updates that
        // row, for example id 12 updates row 12.
        if (info.id == -1) {
            saveItem(info, container, sortIndex);
        } else {
            updateItemLocation(info, container, sortIndex);
        }
    }

    private void notifyItemsAdded(ArrayList added, int category) {
        // Calls onItemsAdded on each listener on the calling thread.
        for (AppsDataListener listener : listeners) {
            listener.onItemsAdded(added, category);
        }
    }

    /**
     * Removes top-level items of the package and, inside desktop folders, contents of the package;
     * saved folders in the folders list are handled by PackageUpdateTask.
     */
    public void removePackageItems(String pkg) {
        if (pkg != null) {
            Iterator<ItemInfo> ite = desktopItems.iterator();
            while (ite.hasNext()) {
                ItemInfo item = ite.next();
                if (pkg.equals(item.packageName)) {
                    // Iterator.remove lets desktopItems shrink while it is being walked.
                    ite.remove();
                } else if (item instanceof FolderInfo) {
                    Iterator<AppInfo2> appIte = ((FolderInfo) item).getContents().iterator();
                    while (appIte.hasNext()) {
                        if (pkg.equals(appIte.next().packageName)) {
                            appIte.remove();
                        }
                    }
                }
            }

        }
    }

    /**
     * All package tasks share the one worker thread, so they run one at a time in the order
     * posted.
     */
    void postTask(PackageUpdateTask dataTask) {
        workerHandler.post(dataTask);
    }

    /**
     * Moves the folder to the given container and position and saves it.
     */
    public void moveFolder(FolderInfo folderInfo, long container, int screen) {
        // The screen argument is stored as the folder's position.
        folderInfo.container = container;

        folderInfo.position = screen;

        // Update the item in the database to reflect changes in screen position
        ContentValues values = new ContentValues();
        // Every value of the folder is written, not only its place, and it is captured now.
        folderInfo.writeToValues(values, appContext);
        workerHandler.post(new UpdateFolderTask(this, values, folderInfo));
    }

    public void deleteItemRecord(ItemInfo info) {
        // The id is read when the task runs, so an id set by a pending insert queued earlier is
        // used.
        workerHandler.post(new DeleteItemTask(this, info));
    }

    public void removeFolderFromDb(ItemInfo info) {
        // Anything other than a folder is ignored; only the folder's own row is deleted, while
        // deleteFolder also moves its apps back to the top level.
        if (info instanceof FolderInfo) {
            workerHandler.post(new RemoveFolderTask(this, info));
        }
    }

    public void updateItemsBatch(final ArrayList<ItemInfo> items) {
        // The list itself is handed to the task, so changes made to it before the task runs are
        // written too.
        workerHandler.post(new UpdateItemsTask(this, items));
    }

    /**
     * Deletes the folder from the database.
     */
    public void deleteFolder(FolderInfo info) {
        // Runs on the worker thread, where the task also takes the folder out of the in-memory
        // folders list.
        workerHandler.post(new DeleteFolderTask(this, info));
    }

    /**
     * Update the record of the specified item
     */
    public void updateItemRecord(ItemInfo info) {
        ContentValues values = new ContentValues();
        // The values are captured now; the item's id is read when the task runs.
        info.writeToValues(values, appContext);
        workerHandler.post(new UpdateItemRecordTask(this, info, values));
    }

    public void saveItemOrder(ArrayList<ItemInfo> items) {
        // The task copies the list, so later changes to the caller's list do not affect which
        // items are saved.
        workerHandler.post(new SaveItemOrderTask(this, items));
    }

    public WidgetInfo getCachedItemAt(long presetId, int sortIndex, int type) {
        return itemCache.getItemAt(presetId, sortIndex, type);
    }

    public WidgetInfo getCachedItemByType(int type) {
        return itemCache.getItemByType(type);
    }

    /**
     * Package broadcasts are mapped to an operation and run on the worker thread; for example an
     * update sends REMOVED with replacing true, which is ignored, then ADDED with replacing true,
     * which becomes CHANGE_APP_STATE.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // For package broadcasts the data is a package URI whose scheme-specific part is the
            // package name.
            final String packageName = intent.getData().getSchemeSpecificPart();
            final boolean replacing = intent.getBooleanExtra(
                    Intent.EXTRA_REPLACING, false);

            if (packageName == null || packageName.length() == 0) {
                // they sent us a bad intent
                return;
            }
            int op = -1;
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = CHANGE_APP_STATE;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // A removal that is part of a replacement is skipped, since the matching added
                // broadcast follows.
                op = replacing ? -1 : REMOVE_APP_DATA;
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                op = replacing ? CHANGE_APP_STATE : UPDATE_APP_DATA;
            }

            if (op != -1) {
                String packageNames[] = new String[]{
                        packageName
                };
                PackageUpdateTask dataTask = new PackageUpdateTask(this, op, packageNames, true);
                postTask(dataTask);
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            // The package list may be absent; PackageUpdateTask returns at once when it is null.
            String packageNames[] = intent
                    .getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            int op = ADD_EXTERNAL_APP_DATA;
            PackageUpdateTask dataTask = new PackageUpdateTask(this, op, packageNames, true);
            postTask(dataTask);
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            String packageNames[] = intent
                    .getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            int op = REMOVE_EXTERNAL_APP_DATA;
            // Persist is false here, so the rows of apps on removed storage are kept for when they
            // return.
            PackageUpdateTask dataTask = new PackageUpdateTask(this, op, packageNames, false);
            postTask(dataTask);
        }
    }

    public int getAppStatus(ComponentName cn) {
        // Returns 4 when no loaded app has this component; it reads the store as it is, without
        // loading.
        int status = 4;
        for (AppInfo2 app : appStore.data) {
            if (app.componentName.equals(cn)) {
                status = app.status;
                break;
            }
        }
        return status;
    }

    public ArrayList<ItemInfo> getCachedItems() {
        return itemCache.getItems();
    }

    public void setItemStatus(ItemInfo info, int status) {
        // Changes only memory, not the table, and tells the listeners on the calling thread with
        // category CHANGE_APP_STATE.
        info.status = status;
        ArrayList<ItemInfo> updated = new ArrayList<ItemInfo>();
        updated.add(info);
        for (AppsDataListener listener : listeners) {
            listener.onItemsChanged(updated, CHANGE_APP_STATE);
        }
    }

    public AppInfo2 findAppByComponent(ArrayList<AppInfo2> apps, ComponentName cn) {
        // A null component matches nothing and gives null.
        if (cn != null) {
            for (AppInfo2 app : apps) {
                if (cn.equals(app.componentName)) {
                    return app;
                }
            }
        }
        return null;
    }

    /** Loads the saved home items (desktop, dock and folders) for the home view to bind. */
    public ArrayList preloadHomeData() {
        // Reads through ItemDatabase rather than this manager's lists and does not wait for
        // ensureLoaded.
        return ItemDatabase.getInstance(appContext).loadItems();
    }

    /** Most launched first. */
    public static final Comparator USAGE_COMPARATOR = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            // For launch counts 5 and 2 this gives 2 - 5 = -3, so the app launched 5 times sorts
            // first.
            return b.launchCount - a.launchCount;
        }
    };

    /** Latest installed first; folders, which have no package, come last. */
    public static final Comparator TIME_COMPARATOR = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            // Arguments are swapped for newest first; a folder has no package, installTime gives
            // it 0, and 0 sorts after any real install time.
            return Long.compare(installTime(b), installTime(a));
        }
    };

    /** Earliest installed first. */
    public static final Comparator REVERSE_TIME_COMPARATOR = Collections.reverseOrder(TIME_COMPARATOR);

    static long installTime(ItemInfo item) {
        try {
            // Any exception, such as for a package no longer installed or a missing package name,
            // gives 0.
            return appContext.getPackageManager().getPackageInfo(item.packageName, 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    public static Comparator getDefaultComparator(PackageManager pm) {
        // The package manager argument is not used; every call returns the same shared comparator.
        return defaultComparator;
    }

    /** Orders by app name, in the rules of the current locale. */
    static class AppNameComparator implements Comparator<ItemInfo> {
        /**
         * Collator.getInstance uses the default locale at creation, and the comparator is cached
         * statically, so it keeps the locale in force when it was first made.
         */
        private final java.text.Collator collator = java.text.Collator.getInstance();

        AppNameComparator(PackageManager pm) {
        }

        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            // A null title compares as the empty string, so it sorts before any other title.
            return collator.compare(a.title == null ? "" : a.title.toString(),
                    b.title == null ? "" : b.title.toString());
        }
    }

    /** Orders by package name; folders, which have none, come first. */
    static class PackageComparator implements Comparator<ItemInfo> {
        PackageComparator(PackageManager pm) {
        }

        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            // Null package names compare as the empty string; other names follow String.compareTo
            // order, character by character.
            String pa = a.packageName == null ? "" : a.packageName;
            return pa.compareTo(b.packageName == null ? "" : b.packageName);
        }
    }

    /** The order the items were first saved in (row id); items without a row come last. */
    static class DefaultComparator implements Comparator<ItemInfo> {
        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            // Negative ids, such as -1 for unsaved items, map to Long.MAX_VALUE; ids 4, -1 and 2
            // sort as 2, 4, -1.
            long ia = a.id < 0 ? Long.MAX_VALUE : a.id;
            return Long.compare(ia, b.id < 0 ? Long.MAX_VALUE : b.id);
        }
    }

    /**
     * The preset order: preset items first, by strategy key as the preset query reads them, then the
     * rest by position.
     */
    static class PresetComparator implements Comparator<ItemInfo> {
        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            // For preset items A with key 9 and B with key 3 and a non-preset C, the order is A,
            // B, C; equal keys fall back to ascending position.
            if (a.isPreset != b.isPreset) {
                return a.isPreset ? -1 : 1;
            }
            if (a.strategyKey != b.strategyKey) {
                return Long.compare(b.strategyKey, a.strategyKey);
            }
            return a.position - b.position;
        }
    }

    /** The first load, posted when the instance is made. */
    static class LaunchRunnable implements Runnable {
        @Override
        public void run() {
            // getInstance sets instance before posting this task, so it is not null here.
            instance.ensureLoaded();
        }
    }

    /** Loads everything again and tells the listeners (category 5). */
    static class ReloadTask implements Runnable {
        private final AppsDataManager manager;

        ReloadTask(AppsDataManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // reset drops the loaded flag, so getApps rebuilds everything before the listeners get
            // the new list with category 5.
            manager.reset();
            manager.notifyItemsChanged(manager.getApps(), 5);
        }
    }

    /** Saves the first-run app list: each item at its index among the top items. */
    static class SaveItemsTask implements Runnable {
        private final AppsDataManager manager;
        private final ArrayList<ItemInfo> items;

        SaveItemsTask(AppsDataManager manager, ArrayList<ItemInfo> items) {
            this.manager = manager;
            this.items = items;
        }

        @Override
        public void run() {
            // Runs on the worker thread and inserts each item directly, so each item's id is set
            // once its insert returns.
            for (int i = 0; i < items.size(); i++) {
                ItemInfo item = items.get(i);
                item.container = -1000L;
                item.position = i;
                ContentValues values = new ContentValues();
                item.writeToValues(values, appContext);
                manager.insertItem(values, item);
            }
        }
    }

    /**
     * Applies a package broadcast to the app store (op: 0 installed, 1 removed, 2 changed, 3 and 4
     * external apps available and unavailable) and tells the listeners. With persist, new apps get
     * their saved row back or a new one at the end, and removed apps lose their rows; without it
     * (apps on an unmounted card) the rows stay for their return.
     */
    static class PackageUpdateTask implements Runnable {
        private final AppsDataManager manager;
        private final int op;
        private final String[] packages;
        private final boolean persist;

        PackageUpdateTask(AppsDataManager manager, int op, String[] packages, boolean persist) {
            this.manager = manager;
            this.op = op;
            this.packages = packages;
            this.persist = persist;
        }

        @Override
        public void run() {
            // Broadcasts for external apps can carry no package list.
            if (packages == null) {
                return;
            }
            // Loads first so the store has data, then takes loadLock for the changes; ensureLoaded
            // takes the same lock, which Java lets one thread hold again.
            manager.ensureLoaded();
            AppStore store = manager.appStore;
            ArrayList<AppInfo2> added;
            ArrayList<AppInfo2> removed;
            ArrayList<AppInfo2> modified;
            synchronized (loadLock) {
                for (String pkg : packages) {
                    // REMOVE_APP_DATA and REMOVE_EXTERNAL_APP_DATA both fall to the last branch,
                    // which also removes the package from the desktop items.
                    if (op == UPDATE_APP_DATA || op == ADD_EXTERNAL_APP_DATA) {
                        store.addPackage(appContext, pkg);
                    } else if (op == CHANGE_APP_STATE) {
                        store.updatePackage(appContext, pkg);
                    } else {
                        store.removePackage(pkg);
                        manager.removePackageItems(pkg);
                    }
                }
                // Copying then clearing under the lock leaves the lists empty for the next task,
                // while the copies are used for notifying after the lock is released.
                added = new ArrayList<AppInfo2>(store.added);
                removed = new ArrayList<AppInfo2>(store.removed);
                modified = new ArrayList<AppInfo2>(store.modified);
                store.added.clear();
                store.removed.clear();
                store.modified.clear();
                // Each removed app is taken out of every saved folder; its row is deleted only
                // when persisting and when it has a row.
                for (AppInfo2 app : removed) {
                    for (FolderInfo folder : manager.folders) {
                        folder.remove(app);
                    }
                    if (persist && app.id != -1) {
                        // This posts another task to the same worker thread, so the delete runs
                        // after this task ends.
                        manager.deleteItemRecord(app);
                    }
                }
                if (persist && !added.isEmpty()) {
                    ArrayList<AppInfo2> saved = new ArrayList<AppInfo2>();
                    // Saved rows are read again so that a reinstalled app gets its old row, folder
                    // and position back.
                    manager.loadDatabaseApps(saved);
                    // New apps without a row go after the existing ones; with 40 apps in the store
                    // of which 2 were just added, they are saved at 38 and 39.
                    int end = store.data.size() - added.size();
                    for (AppInfo2 app : added) {
                        AppInfo2 row = manager.findAppByComponent(saved, app.componentName);
                        if (row == null) {
                            manager.saveItem(app, -1000L, end++);
                            continue;
                        }
                        app.id = row.id;
                        app.container = row.container;
                        app.position = row.position;
                        app.visible = row.visible;
                        // A restored app rejoins its saved folder only if that folder is still in
                        // the folders list.
                        FolderInfo folder = manager.findFolderById(manager.folders, app.container);
                        if (folder != null) {
                            folder.add(app);
                        }
                    }
                }
            }
            // Notifying after the lock is released means listeners do not run while holding
            // loadLock; for a changed package, added apps go out as category 0 and removed ones as
            // 1, otherwise the op itself is the category.
            if (!added.isEmpty()) {
                manager.notifyItemsChanged(added, op == CHANGE_APP_STATE ? UPDATE_APP_DATA : op);
            }
            if (!removed.isEmpty()) {
                manager.notifyItemsChanged(removed, op == CHANGE_APP_STATE ? REMOVE_APP_DATA : op);
            }
            if (!modified.isEmpty()) {
                manager.notifyItemsChanged(modified, CHANGE_APP_STATE);
            }
        }
    }

    static class InsertItemTask implements Runnable {
        private final AppsDataManager manager;
        private final ContentValues values;
        private final ItemInfo item;

        InsertItemTask(AppsDataManager manager, ContentValues values, ItemInfo item) {
            this.manager = manager;
            this.values = values;
            this.item = item;
        }

        @Override
        public void run() {
            // The insert sets the item's id once it succeeds.
            manager.insertItem(values, item);
        }
    }

    static class UpdateItemTask implements Runnable {
        private final Uri uri;
        private final ContentValues values;

        UpdateItemTask(AppsDataManager manager, Uri uri, ContentValues values) {
            this.uri = uri;
            this.values = values;
        }

        @Override
        public void run() {
            // Writes only the container and sort_index values captured by updateItemLocation.
            appContext.getContentResolver().update(uri, values, null, null);
        }
    }

    /** Writes all the values of each item to its row. */
    static class UpdateItemsTask implements Runnable {
        private final ArrayList<ItemInfo> items;

        UpdateItemsTask(AppsDataManager manager, ArrayList<ItemInfo> items) {
            this.items = items;
        }

        @Override
        public void run() {
            for (ItemInfo item : items) {
                ContentValues values = new ContentValues();
                item.writeToValues(values, appContext);
                // Each item's id is read when the task runs; all values of the item are written.
                appContext.getContentResolver().update(AllAppList.getContentUri(item.id, false),
                        values, null, null);
            }
        }
    }

    static class DeleteItemTask implements Runnable {
        private final ItemInfo item;

        DeleteItemTask(AppsDataManager manager, ItemInfo item) {
            this.item = item;
        }

        @Override
        public void run() {
            appContext.getContentResolver().delete(AllAppList.getContentUri(item.id, false), null, null);
        }
    }

    /**
     * Saves the sorted top items: each item is stored at its index in the list; one without a row
     * gets one.
     */
    static class SaveItemOrderTask implements Runnable {
        private final AppsDataManager manager;
        private final ArrayList<ItemInfo> items;

        SaveItemOrderTask(AppsDataManager manager, ArrayList<ItemInfo> items) {
            this.manager = manager;
            // The list is copied here; the items are shared, and their positions are set when the
            // task runs.
            this.items = new ArrayList<ItemInfo>(items);
        }

        @Override
        public void run() {
            for (int i = 0; i < items.size(); i++) {
                ItemInfo item = items.get(i);
                item.position = i;
                ContentValues values = new ContentValues();
                item.writeToValues(values, appContext);
                // An item without a row gets one, and insertItem sets its id.
                if (item.id == -1) {
                    manager.insertItem(values, item);
                } else {
                    appContext.getContentResolver().update(AllAppList.getContentUri(item.id, false),
                            values, null, null);
                }
            }
        }
    }

    /** Deletes the folder's row; its apps go back to the top of the list. */
    static class DeleteFolderTask implements Runnable {
        private final AppsDataManager manager;
        private final FolderInfo folder;

        DeleteFolderTask(AppsDataManager manager, FolderInfo folder) {
            this.manager = manager;
            this.folder = folder;
        }

        @Override
        public void run() {
            // The folder's apps are moved to the top level before its row is deleted, so no saved
            // row is left pointing at the deleted folder's id.
            ContentValues values = new ContentValues();
            values.put("container", -1000L);
            appContext.getContentResolver().update(AllAppList.CONTENT_URI, values, "container=?",
                    new String[]{String.valueOf(folder.id)});
            appContext.getContentResolver().delete(AllAppList.getContentUri(folder.id, false), null, null);
            // This changes the in-memory folders list on the worker thread.
            manager.removeFolder(folder);
        }
    }

    static class UpdateFolderTask implements Runnable {
        private final ContentValues values;
        private final FolderInfo folder;

        UpdateFolderTask(AppsDataManager manager, ContentValues values, FolderInfo folder) {
            this.values = values;
            this.folder = folder;
        }

        @Override
        public void run() {
            // The folder's id is read when the task runs; the values were captured by moveFolder.
            appContext.getContentResolver().update(AllAppList.getContentUri(folder.id, false), values,
                    null, null);
        }
    }

    /** removeFolderFromDb's task: deletes the folder's own row. */
    static class RemoveFolderTask implements Runnable {
        private final ItemInfo folder;

        RemoveFolderTask(AppsDataManager manager, ItemInfo folder) {
            this.folder = folder;
        }

        @Override
        public void run() {
            // Only the folder's row is deleted; the rows of its apps keep the folder's id as their
            // container.
            appContext.getContentResolver().delete(AllAppList.getContentUri(folder.id, false), null, null);
        }
    }

    /** updateItemRecord's task: writes the values to the item's row. */
    static class UpdateItemRecordTask implements Runnable {
        private final ItemInfo item;
        private final ContentValues values;

        UpdateItemRecordTask(AppsDataManager manager, ItemInfo item, ContentValues values) {
            this.item = item;
            this.values = values;
        }

        @Override
        public void run() {
            // The item's id is read when the task runs, so an insert queued earlier has already
            // set it.
            appContext.getContentResolver().update(AllAppList.getContentUri(item.id, false), values,
                    null, null);
        }
    }
}
