/*
 * Settings screen for launcher gestures: swipe up, swipe down and a double-click action. Checkbox
 * taps write the new value both to the static LauncherConfig fields and to the default
 * SharedPreferences. The double-click entry opens a single-choice dialog whose clicks go to
 * GestureChoiceListener and GestureCancelListener. onResume reloads every entry from
 * LauncherConfig each time the screen comes back.
 */
package com.baidu.launcher.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.config.BitmapLoader;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.thememanager.view.ExActionBar;
import com.baidu.launcher.ui.common.AlertDialogBuilder;
import com.baidu.launcher.ui.homeview.DoubleClickSelectDialog;

public class GesturePreference extends PreferenceActivity implements OnPreferenceClickListener {

    private CheckBoxPreference upPref, downPref;
    Preference doubleClickPref;
    /**
     * Labels from the doubleclick_gesture array, indexed by LauncherConfig.getDoubleClickType().
     */
    String[] doubleClickItems;
    SharedPreferences prefs;

    private void initPreferences() {
        upPref = (CheckBoxPreference) findPreference("gesture_up");
        upPref.setOnPreferenceClickListener(this);
        downPref = (CheckBoxPreference) findPreference("gesture_down");
        downPref.setOnPreferenceClickListener(this);
        doubleClickPref = findPreference("gesture_doubleclick");
        doubleClickPref.setOnPreferenceClickListener(this);
    }

    /**
     * Opens DoubleClickSelectDialog as an activity, passing the given type in the doubleclick_type
     * extra.
     */
    final void launchDoubleClickSelect(int type) {
        Intent intent = new Intent();
        intent.setClass(this, DoubleClickSelectDialog.class);
        intent.putExtra("doubleclick_type", type);
        startActivity(intent);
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
        mActionBar.setTextValue(getResources().getString(R.string.preference_gesture));
        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.actionbar_group);
        mRelativeLayout.setBackgroundDrawable(null);
        mActionBar.getParent().getParent();

        addPreferencesFromResource(R.xml.gesture_preference);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // doubleClickItems must be loaded here, before onResume indexes into it.
        doubleClickItems = getResources().getStringArray(R.array.doubleclick_gesture);
        initPreferences();

    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Built only for showDialog(1); preselects the current double-click type so the dialog
        // opens on it.
        if (id == 1) {
            int type = LauncherConfig.getDoubleClickType();
            return new AlertDialogBuilder(this)
            .setTitle(R.string.preference_gesture_doubleclick_title)
            .setSingleChoiceItems(R.array.doubleclick_gesture, type, new GestureChoiceListener(this))
            .setNegativeButton(R.string.cancel, new GestureCancelListener(this))
            .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == upPref) {
            // CheckBoxPreference toggles itself before the click listener runs, so isChecked() is
            // already the new value; commit writes it synchronously.
            boolean v = upPref.isChecked();
            LauncherConfig.gestureUp = v;
            prefs.edit().putBoolean("gesture_up", v).commit();
            
        }
        else if (preference == downPref) {
            boolean v = downPref.isChecked();
            LauncherConfig.gestureDown = v;
            prefs.edit().putBoolean("gesture_down", v).commit();
        }
        else if (preference == doubleClickPref) {
               // Builds and shows a new dialog on every tap rather than going through showDialog,
               // so the activity does not manage or restore it across configuration changes.
               new AlertDialogBuilder(this)
                    .setTitle(R.string.preference_gesture_doubleclick_title)
                    .setSingleChoiceItems(R.array.doubleclick_gesture, LauncherConfig.getDoubleClickType(), new GestureChoiceListener(this))
                    .setNegativeButton(R.string.cancel, new GestureCancelListener(this))
                    .create()
                    .show();
        }
        return true;
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs from LauncherConfig rather than from prefs, so the static fields are what the
        // screen shows.
        upPref.setChecked(LauncherConfig.gestureUp);
        downPref.setChecked(LauncherConfig.gestureDown);
        int type = LauncherConfig.getDoubleClickType();
        // The type must be a valid index into doubleclick_gesture or this throws
        // ArrayIndexOutOfBoundsException.
        String name = doubleClickItems[type];
        String extra = LauncherConfig.getDoubleClickName();
        // Appends an extra name when one is set; for example, type 2 with extra name "Mail" gives
        // the third array label followed by "--Mail".
        if (!BitmapLoader.isEmpty(extra)) name = name + "--" + extra;
        doubleClickPref.setSummary(name);
    }
}
