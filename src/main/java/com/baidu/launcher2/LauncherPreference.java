/*
 * Runs the launcher settings screen from an XML preference list: set as default home, loop, check
 * for update and exit. onCreate binds one click listener to all four entries. onResume refreshes
 * the checkbox states each time the screen returns, because the system's default home and the
 * stored flag can change meanwhile. onPreferenceClick dispatches on the preference key.
 */
package com.baidu.launcher2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.SetDefaultHome;
import com.baidu.launcher.config.LauncherConfig;

public class LauncherPreference extends PreferenceActivity
    implements Preference.OnPreferenceClickListener {
    /**
     * These keys must match the keys in launcher2_preference.
     */
    private static final String KEY_SET_AS_DEFAULT = "set_as_default";
    private static final String KEY_SET_LOOP = "set_loop";
    private static final String KEY_UPDATE = "update";
    private static final String KEY_EXIT= "exit";

    private CheckBoxPreference setDefault;
    private CheckBoxPreference setLoop;
    private Preference update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.launcher2_preference);

        setupPreference();
	}

    private void setupPreference() {
        setDefault = (CheckBoxPreference) findPreference(KEY_SET_AS_DEFAULT);
        setDefault.setOnPreferenceClickListener(this);

        setLoop = (CheckBoxPreference) findPreference(KEY_SET_LOOP);
        setLoop.setOnPreferenceClickListener(this);

        update = findPreference(KEY_UPDATE);
        update.setOnPreferenceClickListener(this);

        Preference exit = findPreference(KEY_EXIT);
        exit.setOnPreferenceClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getHomeIntent();
        ResolveInfo ri = getPackageManager().resolveActivity(intent, 0);

        // There are three cases. If the home intent resolves to this package, the box is checked
        // and usable. If it resolves to another package that is not "android", the box is
        // unchecked and locked. If nothing resolves, or the match is the "android" package, the
        // box is unchecked but usable.
        if (ri != null && getPackageName().equals(ri.activityInfo.applicationInfo.packageName)) {
            setDefault.setChecked(true);
            setDefault.setEnabled(true);
            setDefault.setSelectable(true);
        } else {
            setDefault.setChecked(false);
            if (ri != null && !"android".equals(ri.activityInfo.applicationInfo.packageName)) {
                setDefault.setEnabled(false);
                setDefault.setSelectable(false);
            } else {
                setDefault.setEnabled(true);
                setDefault.setSelectable(true);
            }
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to LauncherConfig.loop when no "loop" value has been saved yet.
        setLoop.setChecked(pref.getBoolean("loop", LauncherConfig.loop));

	    String version_string = getResources().getString(R.string.preference_update_summary);
        // The summary always shows the resource text followed by "0.7".
        update.setSummary(new StringBuilder(version_string).append("0.7").toString());
    }


    /**
     * A CheckBoxPreference has already toggled itself when this runs, so isChecked gives the new
     * state. Returning true marks every click as handled.
     */
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (KEY_SET_AS_DEFAULT.equals(key)) {
            setAsDefault(((CheckBoxPreference) preference).isChecked());
        } else if (KEY_SET_LOOP.equals(key)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            pref.edit().putBoolean("loop", ((CheckBoxPreference) preference).isChecked()).commit();
        } else if (KEY_UPDATE.equals(key)) {
            UpdateService.getInstance().setContext(getApplicationContext());
            UpdateService.getInstance().checkUpdate();
        } else if (KEY_EXIT.equals(key)) {
            // Exiting also drops this package's default-home preference, so home no longer returns
            // straight to this launcher.
            getPackageManager().clearPackagePreferredActivities(getPackageName());
            exitApplication();
        }
        return true;
    }

    private void setAsDefault(boolean set){
        if (set) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SetDefaultHome.class);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, 0);
        } else {
            // Unchecking only clears this package's preferred activities; checking opens
            // SetDefaultHome instead.
            getPackageManager().clearPackagePreferredActivities(getPackageName());
        }
    }

    private Intent getHomeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    public void exitApplication() {
        finish();
        // Finishes the settings screen, then starts Launcher with extra "exit" set to true.
        Intent i = new Intent(this, Launcher.class);
        i.putExtra("exit", true);
        startActivity(i);
    }
}
