/*
 * Passes the action of each received broadcast on to every registered listener. The listener list
 * is static, so it is shared by all instances of this receiver. A receiver object the system
 * creates for a broadcast therefore still reaches the listeners that were added through
 * getInstance.
 */
package com.baidu.launcher.thememanager.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Receives the media broadcasts (declared in the manifest) and passes them on to the theme
 * screens that listen.
 */
public class StorageStatusMonitor extends BroadcastReceiver {
    private static final StorageStatusMonitor instance = new StorageStatusMonitor();
    private static final ArrayList<StorageListener> listeners = new ArrayList<StorageListener>();

    public static StorageStatusMonitor getInstance() {
        return instance;
    }

    public void addListener(StorageListener listener) {
        // Duplicates are skipped, so a listener registered twice is still told only once per
        // broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StorageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (StorageListener l : new ArrayList<StorageListener>(listeners)) {
            l.onStorageEvent(intent.getAction());
        }
    }
}
