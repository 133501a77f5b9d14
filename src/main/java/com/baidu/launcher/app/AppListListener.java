/*
 * A single-method listener with no arguments; implementers must read the new theme from elsewhere.
 */
package com.baidu.launcher.app;

/**
 * Told by ThemeChangeReceiver when the theme changed, after the home screen: the app list loads
 * its icons again.
 */
public interface AppListListener {
    void onThemeChanged();
}
