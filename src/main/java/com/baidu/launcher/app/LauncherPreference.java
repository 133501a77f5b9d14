/*
 * Settings screen of the launcher. It inflates the preference tree from XML, routes every entry's
 * clicks to itself, and dispatches each click by preference key to another screen, an update
 * check, a default-home change or an exit of the launcher. onResume refreshes state that can
 * change while the screen is away: whether this package is the current default home, the version
 * summary, and the hint markers driven by the static flags in LauncherConfig. initPreferences must
 * run after addPreferencesFromResource, because it looks up entries by key and uses them without
 * null checks.
 */
package com.baidu.launcher.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.view.ExActionBar;
import com.baidu.launcher.update.UpdateManager;
import com.baidu.launcher.util.ActionDispatcher;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.util.NetworkUtils;

public class LauncherPreference extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	private CheckBoxPreference setAsDefaultPreference;
	private Preference updatePreference;
	private Preference desktopMovePreference;
	private Preference appearancePreference;
	/**
	 * Layout resource the appearance entry had when first looked up, kept so onResume can put it
	 * back.
	 */
	private int appearanceLayoutResource;
	private static String TAG = LauncherPreference.class.getSimpleName();
	
	private NewHintDescendantsPreference keyguardPreference; // 百度锁屏设置菜单项
	private NewHintDescendantsPreference freeHomePreference;
	
	/**
	 * When checked, this runs enableDefaultHome and ignores any exception from it, so
	 * SetDefaultHome still opens with the zoom animation. When unchecked, it clears every
	 * preferred-activity setting held for this package.
	 */
	private void setDefaultHome(boolean defaultHome) {
		if (defaultHome) {
			try {
                enableDefaultHome(); 
			} catch (Exception e) {
				// do nothing
			}
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SetDefaultHome.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_in, 0);
		} else {
			PackageManager packageManager = getPackageManager();
			packageManager.clearPackagePreferredActivities(getPackageName());
		}
	}
	
	/**
	 * Every lookup here is by key from launcher_preference XML, so a missing key or a different
	 * Preference type there throws on the cast or on the first call. On API 17 and above, the
	 * keyguard entry is removed from the general_settings category and its pending prompt is
	 * cleared both in the static field and under the stored key. Below 17, it gets the click
	 * listener and its text hint mirrors the pending flag.
	 */
	private void initPreferences() {
		setAsDefaultPreference = (CheckBoxPreference)findPreference("set_as_default");
		setAsDefaultPreference.setOnPreferenceClickListener(this);
		updatePreference = findPreference("update");
		updatePreference.setOnPreferenceClickListener(this);
		Preference exitPreference = findPreference("exit");
		exitPreference.setOnPreferenceClickListener(this);
		desktopMovePreference = findPreference("desktop_move");
		desktopMovePreference.setOnPreferenceClickListener(this);
		Preference gesturePreference = findPreference("set_gesture");
		gesturePreference.setOnPreferenceClickListener(this);
		Preference aboutPreference = findPreference("about_launcher");
		aboutPreference.setOnPreferenceClickListener(this);
		// 初始化界面设置Preference
		appearancePreference = findPreference("appearance_set");
		appearancePreference.setOnPreferenceClickListener(this);
		appearanceLayoutResource = appearancePreference.getLayoutResource();
		
		// 桌面自由设置的Preference
		freeHomePreference = (NewHintDescendantsPreference) findPreference("free_home_set");
		freeHomePreference.setOnPreferenceClickListener(this);
		
		// 百度锁屏Preference
		keyguardPreference = (NewHintDescendantsPreference) findPreference("baidu_keyguard");
		
		// 4.2及以上的机型，屏蔽百度锁屏功能
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Log.e(TAG, " android sdk version : " + Build.VERSION.SDK_INT 
					+ ", do not show baidu keyguard setting!");
			
			PreferenceCategory preferenceCateory = (PreferenceCategory) findPreference("general_settings");
			preferenceCateory.removePreference(keyguardPreference);
			LauncherConfig.keyguardPromptPending = false;
			LauncherConfig.putBoolean(this, "prompt_to_install_baidu_keyguard", false);
		} else {
			keyguardPreference.setOnPreferenceClickListener(this);
			keyguardPreference.setTextHintShown(LauncherConfig.keyguardPromptPending);
		}
	}
	
	/**
	 * Enables the DefaultActivity component, resolves the home intent once while it is enabled,
	 * then disables it again, so the component is enabled only around that one resolve.
	 * DONT_KILL_APP keeps the running process alive across both state changes.
	 */
	private void enableDefaultHome() {
		final PackageManager packageManager = getPackageManager();
		final ComponentName componentName = new ComponentName(
				"com.baidu.launcher", DefaultActivity.class.getName());
		packageManager.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        packageManager.resolveActivity(createHomeIntent(), 0);
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Shared by enableDefaultHome and onResume so both resolve the same MAIN, HOME and DEFAULT
	 * query.
	 */
	private Intent createHomeIntent() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
	
	/**
	 * finish only asks for this activity to close; the code after it still runs, so Launcher is
	 * started with the three extras as this screen goes away.
	 */
	private void launchFreeHomeSetup() {
		finish();
		
		final Intent intent = new Intent(this, Launcher.class);
		intent.putExtra("AddFreeHome", true);
		intent.putExtra("Animation", false);
		intent.putExtra("from_preference", true);
		startActivity(intent);
	}
	
	/**
	 * Finishes first so the settings screen is not left behind, then starts Launcher with the exit
	 * extra.
	 */
	public void exitLauncher() {
		finish();
		Intent intent = new Intent(this, Launcher.class);
		intent.putExtra("exit", true);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	 
	    // A window feature must be requested before any content is set, and
	    // PreferenceActivity.onCreate sets its list content, so this call has to come before
	    // super.onCreate.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customize_action_bar);
		ExActionBar actionBar = (ExActionBar)findViewById(R.id.actionbar);
		actionBar.setActionBarIcon(getResources().getDrawable(R.drawable.ic_home_setting));
		actionBar.setOperationBar(4);
		View v = findViewById(R.id.action_bar_navigator);
		v.setVisibility(View.GONE);
		View backView = findViewById(R.id.action_bar_backView);
		backView.setClickable(false);
		actionBar.setTextColor(getResources().getColor(R.color.white));
		actionBar.setTextValue(getResources().getString(R.string.menu_launcher_settings));
		RelativeLayout group = (RelativeLayout) findViewById(R.id.actionbar_group);
		group.setBackgroundDrawable(null);

		// Must run before initPreferences, which finds entries by key in the inflated tree.
		addPreferencesFromResource(R.xml.launcher_preference);
		initPreferences();
		// mdpi 屏幕上给标题加上边距
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only medium-density screens get 12 pixels of top padding on the system title view. Every
		// other density falls through unchanged, and a missing title view is skipped.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM: {
			TextView title = (TextView) findViewById(android.R.id.title);
			if (title != null) {
				title.setPadding(0, 12, 0, 0);
			}
		}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Keys match those bound in initPreferences. An unknown key does nothing, and true is
		// always returned so the click counts as handled.
		String key = preference.getKey();
		if("set_as_default".equals(key)) {
			// CheckBoxPreference toggles itself before this listener runs, so isChecked gives the
			// new state.
			CheckBoxPreference checkBoxPrefs = (CheckBoxPreference)preference;
			setDefaultHome(checkBoxPrefs.isChecked());
		} else if("appearance_set".equals(key)) {
			Intent intent = new Intent(LauncherPreference.this, HomeAppearanceSetting.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_right_in, R.anim.enter_left_out);
		} else if("update".equals(key)) {
			UpdateManager updateManager = UpdateManager.getInstance(getApplicationContext());
			updateManager.checkUpdate(1);
		} else if("exit".equals(key)) {
			// Drops this package's preferred-activity settings before the exit request is sent to
			// Launcher, the same step setDefaultHome takes when unchecked.
			PackageManager packageManager = getPackageManager();
			packageManager.clearPackagePreferredActivities(getPackageName());
			exitLauncher();
		} else if("desktop_move".equals(key)) {
			ActionDispatcher.getInstance().dispatch(103);
		} else if("set_gesture".equals(key)) {
			Intent intent = new Intent();
			intent.setClass(this, GesturePreference.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_right_in, R.anim.enter_left_out);
		} else if("about_launcher".equals(key)) {
			Intent intent = new Intent(LauncherPreference.this, AboutBaiduLauncher.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_right_in, R.anim.enter_left_out);
		} else if ("free_home_set".equals(key)) { // 桌面自由设置
			// 从桌面设置点击之后，如果有系统桌面更新的提示，则把系统桌面更新的配置禁止
			LauncherConfig.desktopUpdateHint = false;
            LauncherConfig.putBoolean(this, "desktop_update", false);
			launchFreeHomeSetup();
		} else if ("baidu_keyguard".equals(key)) { // 百度锁屏
			Intent intent = new Intent();
			intent.setClass(this, BaiduKeyguardPreference.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_right_in, R.anim.enter_left_out);
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// resolveActivity returns the activity the home intent would go to. When this package is
		// the default, that activity is ours; with no default set, it normally belongs to the
		// system chooser in another package, so the box comes out unchecked, as it does for a null
		// result.
		Intent intent = createHomeIntent();
		PackageManager packageManager = getPackageManager();
		ResolveInfo resInfo = packageManager.resolveActivity(intent,
				0);
		if (resInfo != null && getPackageName()
				.equals(resInfo.activityInfo.applicationInfo.packageName))
			setAsDefaultPreference.setChecked(true);
		else
			setAsDefaultPreference.setChecked(false);
		
		String updateSummary = getResources().getString(R.string.preference_update_summary);
		// The summary is the resource text with this app's version name appended directly, with no
		// separator added.
		updatePreference.setSummary(updateSummary+NetworkUtils.getVersionName(this.getApplicationContext()));
		// 如果未更新桌面，每次重启设置，需重新设置桌面风格
		if (!LauncherConfig.desktopUpdateHint && appearancePreference != null) {
			// Restores the layout captured in initPreferences whenever the desktop update hint
			// flag is off.
			appearancePreference.setLayoutResource(appearanceLayoutResource);
		}
		
		if (keyguardPreference != null) {
			keyguardPreference.setTextHintShown(LauncherConfig.keyguardPromptPending);
		}
		
		KeyguardManager.getInstance().refresh();
		
		// The free-home entry always hides its trailing icon here and shows its text hint only
		// while the desktop update hint flag is set.
		if (freeHomePreference != null) {
			freeHomePreference.setIconShown(false);
			freeHomePreference.setTextHintShown(LauncherConfig.desktopUpdateHint);
		}
	}
}
