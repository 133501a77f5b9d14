/*
 * Settings screen that turns an external keyguard on or off and opens that keyguard's own
 * settings. KeyguardManager's singleton holds the shared state (supported, enabled, changed). It
 * is registered in onCreate, given this screen as listener in onResume and after a toggle, and
 * unregistered with the listener cleared in onDestroy. refreshState copies that state into the two
 * preferences. A hint on the startup checkbox shows while LauncherConfig.keyguardPromptPending is
 * true and is dismissed once the keyguard is found enabled or the checkbox is tapped.
 */
package com.baidu.launcher.app;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.thememanager.view.ExActionBar;

public class BaiduKeyguardPreference extends PreferenceActivity implements
        OnPreferenceClickListener, KeyguardListener {
    
    private static String TAG = "BaiduKeyguardPreference";
    
    private Preference keyguardSetPref;
    private NewHintCheckboxPreference keyguardStartupPref;
    
    /**
     * Re-reads the manager state before using it; keyguard_set is clickable only while the
     * keyguard is enabled, and an unsupported keyguard shows both entries as off regardless of the
     * enabled flag.
     */
    private void refreshState() {
        KeyguardManager.getInstance().refresh();
        if (KeyguardManager.getInstance().supported) {
            keyguardStartupPref.setChecked(KeyguardManager.getInstance().enabled);
            keyguardSetPref.setEnabled(KeyguardManager.getInstance().enabled);
            if(KeyguardManager.getInstance().enabled && LauncherConfig.keyguardPromptPending) {
                markPromptDone();
                keyguardStartupPref.setHintVisible(false);
            }
        } else {
            keyguardStartupPref.setChecked(false);
            keyguardSetPref.setEnabled(false);
        }
    }
    
    /**
     * Clears the pending prompt in both the static flag and the stored boolean, so the hint is not
     * offered again.
     */
    private void markPromptDone() {
        keyguardStartupPref.setHintShown(false);
        LauncherConfig.keyguardPromptPending = false;
        LauncherConfig.putBoolean(this, "prompt_to_install_baidu_keyguard", false);
    }
    @Override
    public void onKeyguardChanged() {
        // Flags the manager's state as changed, then redraws both preferences from its refreshed
        // state.
        KeyguardManager.getInstance().changed = true;
        refreshState();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.baidu.launcher.R.anim.exit_left_in, com.baidu.launcher.R.anim.exit_right_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        super.onCreate(savedInstanceState);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customize_action_bar);
        ExActionBar mActionBar = (ExActionBar) findViewById(R.id.actionbar);
        mActionBar.setActionBarIcon(getResources().getDrawable(R.drawable.ic_home_setting));
        mActionBar.setOperationBar(4);
        mActionBar.setBackIcon(getResources().getDrawable(R.drawable.ic_desktop_setting_ab_back_light_hdpi));
        mActionBar.setTextColor(getResources().getColor(R.color.white));
        mActionBar.setTextValue(getResources().getString(R.string.preference_baidu_keyguard));
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.actionbar_group);
        layout.setBackgroundDrawable(null);
        
        addPreferencesFromResource(R.xml.baidu_keyguard_preference);
        
        keyguardStartupPref = (NewHintCheckboxPreference)findPreference("keyguard_startup");
        keyguardStartupPref.setOnPreferenceClickListener(this);
        keyguardStartupPref.setHintShown(LauncherConfig.keyguardPromptPending);
        
        keyguardSetPref = findPreference("keyguard_set");
        keyguardSetPref.setOnPreferenceClickListener(this);
        
        // Paired with unregister in onDestroy; the listener itself is attached later, in onResume.
        KeyguardManager.getInstance().register();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        KeyguardManager.getInstance().unregister();
        KeyguardManager.getInstance().setListener(null);
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if("keyguard_startup".equals(key)) {
            if(LauncherConfig.keyguardPromptPending) {
                markPromptDone();
                keyguardStartupPref.setHintVisible(false);
            }
            // By the time this listener runs the checkbox has already flipped; toggle changes the
            // manager state and the set entry is enabled from its enabled value right after.
            KeyguardManager.getInstance().toggle();
            keyguardSetPref.setEnabled(KeyguardManager.getInstance().enabled);

            // Attached here as well as in onResume so later keyguard changes reach
            // onKeyguardChanged.
            KeyguardManager.getInstance().setListener(this);
        }
        else if("keyguard_set".equals(key)) {
            Intent intent = new Intent();
            // Explicit component in another package; if it is not installed startActivity throws
            // ActivityNotFoundException, which the catch logs instead of letting the screen crash.
            intent.setClassName("com.baidu.android.keyguard", "com.baidu.android.keyguard.KeyguardSettingActivity");
            try {
                startActivity(intent);
                overridePendingTransition(com.baidu.launcher.R.anim.enter_right_in, com.baidu.launcher.R.anim.enter_left_out);
            } catch(Exception e) {
                Log.e(TAG, "cannot start KeyguardSettingActivity");
            }
        }
        return true;
    }
    
    @Override  
    public  boolean  onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return  super .onPreferenceTreeClick(preferenceScreen, preference);
    }    
    @Override
    protected void onResume() {
        super.onResume();
        if(keyguardStartupPref != null) {
            // Shows the hint again on each return while the prompt is still pending.
            keyguardStartupPref.setHintVisible(LauncherConfig.keyguardPromptPending);
        }
        refreshState();

        KeyguardManager.getInstance().setListener(this);
    }
}
