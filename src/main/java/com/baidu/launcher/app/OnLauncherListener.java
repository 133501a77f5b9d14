/*
 * All three callbacks take no arguments, so implementers must read any new state themselves.
 */
package com.baidu.launcher.app;

/**
 * Told by the Launcher when it resumes or pauses, and by the ThemeChangeReceiver when the theme
 * changed: the home view reloads its icons and items.
 */
public interface OnLauncherListener {
    void onThemeChanged();

    void onResume();

    void onPause();
}
