/*
 * Static helpers over the platform's ConnectivityManager and PackageManager. The two network
 * checks share activeNetwork, and the version getters share packageInfo, which looks up the
 * launcher's own package on every call.
 */
package com.baidu.launcher.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.baidu.launcher.R;

/**
 * Network state, and the launcher's version and channel as the update check sends them.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, and both checks below
        // treat that as unavailable.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The network must be connected and of type Wi-Fi; a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** A download can start when the external storage that holds the download path is mounted. */
    public boolean canStartDownload() {
        // Only the exact mounted state counts, so storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package is always installed, so a lookup failure is turned
            // into an unchecked exception instead of being handled.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static String getVersionCode(Context context) {
        // Returned as text: version code 27 gives "27", ready to send with the check.
        return String.valueOf(packageInfo(context).versionCode);
    }

    /** The Android release the launcher runs on. */
    public static String getBuildVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /** The distribution channel, a string resource. */
    public static String getChannelId(Context context) {
        return context.getString(R.string.channel_id);
    }
}
