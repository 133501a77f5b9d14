package com.baidu.launcher.thememanager.util;

/**
 * Told by {@link StorageStatusMonitor} when the external storage is mounted, ejected or removed.
 */
public interface StorageListener {
    /** action is the media broadcast's action, e.g. Intent.ACTION_MEDIA_EJECT. */
    void onStorageEvent(String action);
}
