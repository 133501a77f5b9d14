/*
 * Builds paths under a fixed folder on external storage. Nothing is created here, so callers learn
 * only whether a file exists.
 */
package com.baidu.launcher.util;

import android.os.Environment;

import java.io.File;

/**
 * Where downloaded APKs are kept: one file per app name and strategy id.
 */
public class DownloadPaths {

    /** The download directory on external storage, ending with a separator. */
    public static String getDownloadPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/launcher/download/";
    }

    public static String getLocalApkPath(String name, long strategyId) {
        // For example, name "maps" and id 42 give .../launcher/download/maps_42.apk.
        return getDownloadPath() + name + "_" + strategyId + ".apk";
    }

    public static boolean hasLocalApk(String name, long strategyId) {
        return new File(getLocalApkPath(name, strategyId)).exists();
    }
}
