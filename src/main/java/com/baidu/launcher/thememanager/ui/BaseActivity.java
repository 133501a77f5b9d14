/*
 * Gives the plain theme and wallpaper activities a common start step.
 */
package com.baidu.launcher.thememanager.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.launcher.thememanager.online.ThemePaths;

/** A theme or wallpaper screen: reads where the store is when it starts. */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Store paths are set up before super.onCreate, so anything the framework runs during
        // creation already sees them.
        ThemePaths.init(this);
        super.onCreate(savedInstanceState);
    }
}
