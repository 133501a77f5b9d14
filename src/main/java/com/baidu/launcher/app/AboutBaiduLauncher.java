/*
 * Shows the about screen as a preference list under a custom title bar, and opens the user
 * agreement or feedback screen when their entries are tapped. onCreate builds the bar, inflates
 * the preference XML and then hooks both entries to onPreferenceClick. That method starts the
 * matching activity with a slide-in transition, and onBackPressed plays the reverse slide.
 */
package com.baidu.launcher.app;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.feedback.UserFeedBackFragmentActivity;
import com.baidu.launcher.thememanager.view.ExActionBar;

public class AboutBaiduLauncher extends PreferenceActivity implements OnPreferenceClickListener {
    
    /**
     * Must run after addPreferencesFromResource, since findPreference returns null for keys not
     * yet inflated and the listener call would then throw.
     */
    private void initPreferences() {
        Preference pref = findPreference("user_agreement");
        pref.setOnPreferenceClickListener(this);
        pref = findPreference("user_feedback");
        pref.setOnPreferenceClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with the slide-back pair, mirroring the enter pair
        // used when opening sub-screens.
        overridePendingTransition(com.baidu.launcher.R.anim.exit_left_in, com.baidu.launcher.R.anim.exit_right_out);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The custom title feature has to be requested before super.onCreate and before any
        // content is set; the title layout is then installed with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customize_action_bar);
        ExActionBar mActionBar = (ExActionBar) findViewById(R.id.actionbar);
        mActionBar.setActionBarIcon(getResources().getDrawable(R.drawable.ic_home_setting));
        mActionBar.setOperationBar(4);
        mActionBar.setBackIcon(getResources().getDrawable(R.drawable.ic_desktop_setting_ab_back_light_hdpi));
        mActionBar.setBackIcon(getResources().getDrawable(R.drawable.ic_desktop_setting_ab_back_light_hdpi));
        mActionBar.setTextColor(getResources().getColor(R.color.white));
        mActionBar.setTextValue(getResources().getString(R.string.menu_about_launcher_settings));
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.actionbar_group);
        layout.setBackgroundDrawable(null);
        
       
        addPreferencesFromResource(R.xml.about_baidulauncher_preference);
        initPreferences();
}

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("user_agreement".equals(key)) {
            final Intent intent = new Intent(this, UserAgreement.class);
            startActivity(intent);
            overridePendingTransition(com.baidu.launcher.R.anim.enter_right_in, com.baidu.launcher.R.anim.enter_left_out);
        }
        else if ("user_feedback".equals(key)) {
            final Intent intent = new Intent(this, UserFeedBackFragmentActivity.class);
            
            startActivity(intent);
            overridePendingTransition(com.baidu.launcher.R.anim.enter_right_in, com.baidu.launcher.R.anim.enter_left_out);
        }
        
        
        // Returns true for any key, so the click counts as handled even when neither branch
        // matched.
        return true;
    }
}
