/*
 * Keeps the store root in a static field that init fills and RequestSpec uses to build URLs. It
 * also offers network checks. getBaseUrl returns null until init runs.
 */
package com.baidu.launcher.thememanager.online;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.baidu.launcher.R;
import com.baidu.launcher.util.NetworkUtils;

/**
 * Where the theme and wallpaper store is: the preference "theme_store_url", by default the string
 * resource theme_store_url. The theme screens read it when they start.
 */
public class ThemePaths {
    private static String baseUrl;

    public static void init(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("theme_store_url", context.getString(R.string.theme_store_url));
        // One trailing slash is cut so type paths, which start with a slash, join without doubling
        // it; a root ending in /store/ becomes /store.
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The store's root, without a trailing "/". */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // True only when the active network is connected and is of mobile type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** A download needs a network and the mounted storage it is written to. */
    public static boolean canStartDownload(Context context) {
        // Both the network check and NetworkUtils' own download check must pass.
        return NetworkUtils.isNetworkAvailable(context) && new NetworkUtils().canStartDownload();
    }
}
