/*
 * Builds the theme and wallpaper paths under the external storage root and answers whether that
 * root is mounted, writable and roomy enough. hasEnoughSpace combines the mount check with
 * hasFreeSpace, which compares usable bytes against MIN_FREE (5 × 1024 × 1024 = 5,242,880 bytes).
 */
package com.baidu.launcher.thememanager.util;

import android.os.Environment;

import java.io.File;

/**
 * The theme and wallpaper folders on the external storage, and its state and free space.
 */
public class StorageUtil {
    /** Free space a download needs. */
    private static final long MIN_FREE = 5L * 1024 * 1024;

    /** The theme folder, ending in "/". */
    public static String getBaseDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/baidu/launcher/themes/";
    }

    /** Where the downloaded wallpaper called name is kept. */
    public static String getWallpaperPath(String name) {
        return Environment.getExternalStorageDirectory().getPath() + "/baidu/launcher/wallpapers/" + name;
    }

    public static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardAvailable() {
        // Being mounted is not enough here: the root must also be writable by this app.
        return isStorageMounted() && Environment.getExternalStorageDirectory().canWrite();
    }

    public static boolean hasFreeSpace() {
        File dir = Environment.getExternalStorageDirectory();
        // The directory is created first because getUsableSpace reports 0 for a path that does not
        // exist, which would always fail the check.
        dir.mkdirs();
        return dir.getUsableSpace() >= MIN_FREE;
    }

    public static boolean hasEnoughSpace() {
        return isStorageMounted() && hasFreeSpace();
    }
}
