/*
 * Holds the content URI of the preset-app table, a path under the launcher provider's authority.
 */
package com.baidu.launcher.config;

import android.net.Uri;

import com.baidu.launcher.data.LauncherProvider;

/**
 * Where the business data is kept: the preset (recommended) apps with their package, icon,
 * download URL, description and strategy key.
 */
public class BusinessSettings {

    public static final Uri URI_PRESET_APP = Uri.parse("content://" + LauncherProvider.AUTHORITY
            + "/business");
}
