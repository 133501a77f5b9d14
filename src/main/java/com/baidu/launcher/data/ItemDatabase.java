/*
 * Maps BaseItemInfo objects to rows of the items table through the ContentResolver and rebuilds
 * them on load. Writes first set the item's placement fields through place, then insert or update;
 * an insert copies the new row id into item.id, which later updates, moves and deletes depend on.
 * loadItems reads the table in one pass, collecting top-level items and folders, and attaches
 * folder children afterwards, so a child may come before its folder in the cursor. fromCursor
 * picks the model class from itemType, and toValues merges the item's own values with the shared
 * state columns.
 */
package com.baidu.launcher.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.ContainerInfo;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.data.model.WidgetItem;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and writes the home items (shortcuts, folders and widgets) in {@link ItemsContract}.
 * Containers: -100 desktop, -200 dock, or the id of the folder holding the item, whose cellX is
 * then its slot in the folder. Writes run on the calling thread, so a new item has its id when
 * the call returns.
 */
public class ItemDatabase {

    private static ItemDatabase instance;

    private final Context context;

    private final ContentResolver resolver;

    private ItemDatabase(Context context) {
        this.context = context.getApplicationContext();
        resolver = this.context.getContentResolver();
    }

    public static synchronized ItemDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ItemDatabase(context);
        }
        return instance;
    }

    public void addItem(BaseItemInfo item, long container, int screen, int cellX, int cellY) {
        addItem(item, container, screen, cellX, cellY, true);
    }

    /** Places the item and inserts its row; notify false keeps observers from being told. */
    public void addItem(BaseItemInfo item, long container, int screen, int cellX, int cellY,
            boolean notify) {
        place(item, container, screen, cellX, cellY);
        // The notify flag travels as a query parameter; the provider tells observers unless it is
        // the string false.
        Uri uri = resolver.insert(ItemsContract.CONTENT_URI.buildUpon()
                .appendQueryParameter("notify", String.valueOf(notify)).build(), toValues(item));
        // The provider returns null when the row could not be written; item.id then keeps its old
        // value.
        if (uri != null) {
            item.id = ContentUris.parseId(uri);
        }
    }

    /** Inserts the folder, then its items in their slots. */
    public void addFolder(ContainerInfo folder, long container, int screen, int cellX, int cellY) {
        addItem(folder, container, screen, cellX, cellY, true);
        // The insert above has set folder.id, so the children are placed under it: child i goes to
        // cellX i on screen 0, row 0, and the third child gets cellX 2.
        ArrayList<? extends BaseItem> items = folder.getContents();
        for (int i = 0; i < items.size(); i++) {
            moveItem((BaseItemInfo) items.get(i), folder.id, 0, i, 0);
        }
    }

    /** Moves the item; one without a row yet is inserted there. */
    public void moveItem(BaseItemInfo item, long container, int screen, int cellX, int cellY) {
        // A negative id marks an item with no row yet; it goes through addItem so that it gets an
        // id.
        if (item.id < 0) {
            addItem(item, container, screen, cellX, cellY, true);
            return;
        }
        place(item, container, screen, cellX, cellY);
        // Only the placement columns are written, and the rest of the row is left as it is.
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        resolver.update(ItemsContract.getContentUri(item.id, true), values, null, null);
    }

    public void updateItem(BaseItemInfo item) {
        // Writes every column toValues produces to the row of item.id.
        resolver.update(ItemsContract.getContentUri(item.id, true), toValues(item), null, null);
    }

    public void updateStatus(BaseItemInfo item, int status) {
        // The in-memory status changes even if the update matches no row.
        item.status = status;
        ContentValues values = new ContentValues();
        values.put("status", status);
        resolver.update(ItemsContract.getContentUri(item.id, true), values, null, null);
    }

    public void deleteItem(BaseItemInfo item) {
        resolver.delete(ItemsContract.getContentUri(item.id, true), null, null);
    }

    /** Deletes the folder's row and, with deleteContents, the rows of the items in it. */
    public void deleteFolder(ContainerInfo folder, boolean deleteContents) {
        // Children are found by their container column holding the folder id, and they are deleted
        // before the folder row.
        if (deleteContents) {
            resolver.delete(ItemsContract.CONTENT_URI, "container=?",
                    new String[]{String.valueOf(folder.id)});
        }
        deleteItem(folder);
    }

    /** True when a shortcut of this title and intent is on home already. */
    public boolean containsShortcut(String title, Intent intent) {
        // Matches the title and the intent's toUri(0) string, so both must be equal exactly.
        Cursor c = resolver.query(ItemsContract.CONTENT_URI, new String[]{"_id"},
                "title=? AND intent=?", new String[]{title, intent.toUri(0)}, null);
        try {
            // moveToFirst is true when any row matched; the finally block closes the cursor on
            // every path.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Stores the shortcut that an INSTALL_SHORTCUT broadcast carries (name, intent and icon
     * extras) on the desktop, and returns it.
     */
    public AppShortcutInfo insertShortcut(Intent data, int screen, int cellX, int cellY, boolean notify) {
        AppShortcutInfo info = new AppShortcutInfo();
        info.itemType = 1;
        info.isShortcut = true;
        info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        info.intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        info.icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Intent.ShortcutIconResource res = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The bitmap extra wins; the resource extra is used only when no bitmap came.
        if (info.icon == null && res != null) {
            try {
                android.content.res.Resources r = context.getPackageManager()
                        .getResourcesForApplication(res.packageName);
                // resourceName is looked up as a fully qualified name, so type and package are
                // passed as null.
                info.icon = BitmapFactory.decodeResource(r, r.getIdentifier(res.resourceName, null, null));
            } catch (Exception e) {
                // no icon: the launcher shows the one its intent resolves to
            }
        }
        // Shortcuts from the broadcast always go to the desktop container, -100.
        addItem(info, -100L, screen, cellX, cellY, notify);
        return info;
    }

    /**
     * Loads the desktop and dock items; folders come with their items in slot order. Rows of
     * unknown type and items whose folder is gone are left out.
     */
    public ArrayList<BaseItemInfo> loadItems() {
        ArrayList<BaseItemInfo> result = new ArrayList<BaseItemInfo>();
        HashMap<Long, ContainerInfo> folders = new HashMap<Long, ContainerInfo>();
        ArrayList<BaseItemInfo> children = new ArrayList<BaseItemInfo>();
        // Ordered by cellX, so folder children, whose cellX is their slot, are added to each
        // folder in slot order.
        Cursor c = resolver.query(ItemsContract.CONTENT_URI, null, null, null, "cellX");
        try {
            while (c.moveToNext()) {
                BaseItemInfo item = fromCursor(c);
                if (item == null) {
                    // fromCursor returns null for unknown types and for intents that do not parse;
                    // such rows are skipped.
                    continue;
                }
                if (item instanceof ContainerInfo) {
                    // A folder is indexed by its id but still placed by its own container below,
                    // so it may sit on the desktop or in the dock.
                    folders.put(item.id, (ContainerInfo) item);
                }
                if (item.container == -100L || item.container == -200L) {
                    result.add(item);
                } else {
                    // Any other container is taken as a folder id; attaching waits until all rows
                    // are read.
                    children.add(item);
                }
            }
        } finally {
            c.close();
        }
        for (BaseItemInfo child : children) {
            ContainerInfo folder = folders.get(child.container);
            // Children whose container matches no loaded folder are left out of the result but
            // stay in the table.
            if (folder != null) {
                folder.add(child);
            }
        }
        return result;
    }

    private BaseItemInfo fromCursor(Cursor c) {
        int type = c.getInt(c.getColumnIndexOrThrow("itemType"));
        BaseItemInfo item;
        switch (type) {
            // Types 0 and 1 both become AppShortcutInfo, and only these read the stored icon blob.
            case 0:
            case 1:
                item = new AppShortcutInfo();
                item.isShortcut = c.getInt(c.getColumnIndexOrThrow("isShortcut")) != 0;
                byte[] blob = c.getBlob(c.getColumnIndexOrThrow("icon"));
                if (blob != null) {
                    item.icon = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                }
                break;
            case 2:
                item = new ContainerInfo();
                break;
            case 4:
                // Type 4 keeps its appWidgetId; type 5 keeps its widgetId and layout flag.
                item = new WidgetItem(c.getInt(c.getColumnIndexOrThrow("appWidgetId")));
                break;
            case 5:
                LauncherItem widget = new LauncherItem(c.getInt(c.getColumnIndexOrThrow("widgetId")));
                widget.useDefaultLayout = c.getInt(c.getColumnIndexOrThrow("useDefaultLayout")) != 0;
                item = widget;
                break;
            default:
                return null;
        }
        // Fields shared by every type are read after the switch, so each case only builds its
        // subclass.
        item.itemType = type;
        item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        item.title = c.getString(c.getColumnIndexOrThrow("title"));
        String intent = c.getString(c.getColumnIndexOrThrow("intent"));
        if (intent != null) {
            try {
                item.intent = Intent.parseUri(intent, 0);
            } catch (URISyntaxException e) {
                // A stored intent that no longer parses drops the whole row from the load.
                return null;
            }
        }
        item.container = c.getLong(c.getColumnIndexOrThrow("container"));
        item.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
        item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
        item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
        item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
        item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
        item.status = c.getInt(c.getColumnIndexOrThrow("status"));
        item.launchCount = c.getInt(c.getColumnIndexOrThrow("launchCount"));
        item.isPreset = c.getInt(c.getColumnIndexOrThrow("isPreset")) != 0;
        item.businessId = c.getInt(c.getColumnIndexOrThrow("businessId"));
        item.locked = c.getInt(c.getColumnIndexOrThrow("locked")) != 0;
        return item;
    }

    /**
     * Changes only the in-memory object; each caller then writes the row.
     */
    private static void place(BaseItemInfo item, long container, int screen, int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
    }

    /** The item's own columns, and those of its state that the home model does not write. */
    private ContentValues toValues(BaseItemInfo item) {
        ContentValues values = new ContentValues();
        // Starts from the item's own writeToValues, then adds or overwrites the state columns
        // below.
        item.writeToValues(values, context);
        values.put("status", item.status);
        values.put("launchCount", item.launchCount);
        values.put("isPreset", item.isPreset ? 1 : 0);
        values.put("businessId", item.businessId);
        values.put("locked", item.locked ? 1 : 0);
        // Only LauncherItem gets widgetId, useDefaultLayout and its intent URI here, null when it
        // has no intent.
        if (item instanceof LauncherItem) {
            values.put("widgetId", ((LauncherItem) item).widgetId);
            values.put("useDefaultLayout", ((LauncherItem) item).useDefaultLayout ? 1 : 0);
            values.put("intent", item.intent == null ? null : item.intent.toUri(0));
        }
        return values;
    }
}
