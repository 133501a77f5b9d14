/*
 * Single shared receiver that handles the theme-changed broadcast. It reloads bitmaps, resets app
 * data, sets the application's themeChanged flag, notifies registered objects and refreshes the
 * quick launcher, in that order. Listeners and callbacks are held in two lists, each kept free of
 * duplicates by equals, and stay registered until clearListeners empties both.
 */
package com.baidu.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.ui.widget.baidu.quicklauncher.QuickLauncherManager;
import com.baidu.launcher.config.BitmapLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class ThemeChangeReceiver extends BroadcastReceiver {

	// 主题更换之后需要回调的对象列表
	private ArrayList themeListeners, themeCallbacks;
	
	private static Context appContext = null;

	/* Singleton */
	private ThemeChangeReceiver() {
		themeListeners = new ArrayList();
		themeCallbacks = new ArrayList();
	}

	/**
	 * Synchronized so concurrent first calls create one instance. Each call replaces the stored
	 * context, and reloadApps uses whichever context was passed last.
	 */
	public synchronized static ThemeChangeReceiver getInstance(Context context) {
		appContext = context;
		if (instance == null) {
			instance = new ThemeChangeReceiver();
		}
		
		return instance;
	}

	private static ThemeChangeReceiver instance;

	/* Actions */

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.baidu.launcher.theme.changed".equals(action)) {
			// 主题更换之后回调所有注册了主题更换通知的对象
			BitmapLoader.reload(context);
			
			reloadApps();
			
        	LauncherApplication.themeChanged = true;
			
			notifyListeners();
			
			QuickLauncherManager manager = QuickLauncherManager
					.getInstance(context);
			manager.updateTheme();
			manager.refresh();
		}
	}

	private void reloadApps() {
		AppsDataManager appsDataManager = AppsDataManager
				.getInstance(appContext);
		appsDataManager.reset();
	}

	private void notifyListeners() {
		// OnLauncherListener entries are notified before AppListListener entries, each list in
		// registration order.
		Iterator iter = themeListeners.iterator();
		while (iter.hasNext()) {
			((OnLauncherListener) iter.next()).onThemeChanged();
		}

		iter = themeCallbacks.iterator();
		while (iter.hasNext()) {
			((AppListListener) iter.next()).onThemeChanged();
		}
	}

	/** Interface */
	public void clearListeners() {
		themeListeners.clear();
		themeCallbacks.clear();
	}
	
	public void addCallback(AppListListener callback) {
		if (!themeCallbacks.contains(callback)) {
			themeCallbacks.add(callback);
		}
	}

	public void addListener(OnLauncherListener listener) {
		if (!themeListeners.contains(listener)) {
			themeListeners.add(listener);
		}
	}
}
