/*
 * Callback through which AppsDataManager reports added, changed and removed app items, each batch
 * tagged with the package task category.
 */
package com.baidu.launcher.data;

import java.util.ArrayList;

/**
 * Told by {@link AppsDataManager} when its app data changes. The category of a change is the
 * package task that made it: 0 apps installed, 1 apps removed, 2 app state changed, 3 external
 * apps available, 4 external apps unavailable, 5 the whole list reloaded.
 */
public interface AppsDataListener {

    void onItemsAdded(ArrayList items, int category);

    void onItemsChanged(ArrayList items, int category);

    void onItemsRemoved(ArrayList items, int category);
}
