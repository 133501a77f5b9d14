/*
 * Saves home edits and announces them: each public method writes through the ItemDatabase
 * singleton, then hands the changed item to the listener as a one-element list. With no listener
 * set, the writes still happen and only the notification is skipped.
 */
package com.baidu.launcher.data;

import android.content.Context;

import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.ContainerInfo;

import java.util.ArrayList;

/**
 * Saves the changes made to home items and folders through {@link ItemDatabase}, and tells the
 * home data listener which items to redraw (op 0 of {@link OnDataListener#onHomeDataChanged}).
 */
public class WorkspaceDataManager {

    private static WorkspaceDataManager instance;

    private final ItemDatabase database;

    private OnDataListener listener;

    private WorkspaceDataManager(Context context) {
        database = ItemDatabase.getInstance(context);
    }

    public static synchronized WorkspaceDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkspaceDataManager(context);
        }
        return instance;
    }

    public void setOnDataListener(OnDataListener listener) {
        this.listener = listener;
    }

    /** Reads the home items again and has the listener bind them all (op 1). */
    public void reloadItems() {
        if (listener != null) {
            // Loads on the calling thread, before the listener sees the list.
            listener.onHomeDataChanged(database.loadItems(), 1);
        }
    }

    /** Stores the shortcut at the given place (in a folder: the folder's id and its slot). */
    public void addItemAt(AppShortcutInfo item, long container, int screen, int cellX, int cellY) {
        database.addItem(item, container, screen, cellX, cellY);
        changed(item);
    }

    public void updateItemInfo(BaseItemInfo item) {
        database.updateItem(item);
        changed(item);
    }

    /**
     * Saves a folder and its items: each item goes to its slot in the folder, items without a row
     * are inserted.
     */
    public void addContainer(ContainerInfo folder) {
        // The folder row is updated, not inserted, so the folder must already have an id; its
        // children then get that id as their container.
        database.updateItem(folder);
        ArrayList<? extends BaseItem> items = folder.getContents();
        for (int i = 0; i < items.size(); i++) {
            // Child i goes to cellX i on screen 0, row 0, so the fourth child gets cellX 3.
            database.moveItem((BaseItemInfo) items.get(i), folder.id, 0, i, 0);
        }
        changed(folder);
    }

    /**
     * Only the one item is reported, with op 0, so the listener redraws it without rebinding
     * everything.
     */
    private void changed(BaseItemInfo item) {
        if (listener != null) {
            ArrayList<BaseItemInfo> items = new ArrayList<BaseItemInfo>();
            items.add(item);
            listener.onHomeDataChanged(items, 0);
        }
    }
}
