/*
 * Gives the fragment-based theme and wallpaper screens the same start step as BaseActivity.
 */
package com.baidu.launcher.thememanager.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.launcher.thememanager.online.ThemePaths;

/** A theme or wallpaper screen made of fragments: reads where the store is when it starts. */
public class BaseFragment extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Store paths are set up before super.onCreate, so restored fragments created during it
        // already see them.
        ThemePaths.init(this);
        super.onCreate(savedInstanceState);
    }
}
