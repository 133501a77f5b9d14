/*
 * Settings screen for home screen appearance: page scroll effect, icon scale, page and app-list
 * looping, wallpaper scrolling and icon shadows. Checkbox taps store the new value in a
 * LauncherConfig static field and through LauncherConfig.putBoolean. onResume reads the checkboxes
 * and the scroll effect summary back from the default SharedPreferences under the same keys. The
 * scroll effect is picked in EffectListActivity and the icon scale in a dialog built by
 * onCreateDialog(2), whose choices go to ScaleIconChoiceListener and ScaleIconCancelListener.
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
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.thememanager.view.ExActionBar;
import com.baidu.launcher.ui.common.AlertDialogBuilder;
import com.baidu.launcher.ui.effect.EffectListActivity;

public class HomeAppearanceSetting extends PreferenceActivity implements OnPreferenceClickListener {

    private CheckBoxPreference loopPref, appListLoopPref, slideWallpaperPref, showIconFloorPref;
    private Preference scrollTypeAltPref;
    SharedPreferences prefs;
    Preference scrollTypePref;
    Preference scaleIconPref;
    /**
     * Display labels loaded in onCreate; stored indices select from these arrays.
     */
    String[] scrollEffectNames;
    String[] scaleIconNames;

    private void initPreferences() {
        scrollTypePref = findPreference("scroll_type");
        scrollTypePref.setOnPreferenceClickListener(this);

        // The stored int is used directly as an array index, so it must stay within
        // scroll_effect_list; when absent it defaults to the first effect.
        int scrollType = prefs.getInt("scroll_type", 0);
        scrollTypePref.setSummary(scrollEffectNames[scrollType]);

        scaleIconPref = findPreference("scale_icon");
        scaleIconPref.setOnPreferenceClickListener(this);

        // pick the entry matching the current icon scale
        int index = 1;
        // Maps the scale factor to a list position: above 1 is entry 0, exactly 1 is entry 1,
        // below 1 is entry 2; e.g. 0.85 gives entry 2.
        if (LauncherConfig.iconScale < 1) {
            index = 2;
        } else if (LauncherConfig.iconScale > 1) {
            index = 0;
        }
        scaleIconPref.setSummary(scaleIconNames[index]);

        scrollTypeAltPref = findPreference("scroll_type");
        scrollTypeAltPref.setOnPreferenceClickListener(this);

        // Casts assume these keys are CheckBoxPreference entries in the inflated XML; any other
        // type would throw ClassCastException.
        loopPref = (CheckBoxPreference) findPreference("loop");
        loopPref.setOnPreferenceClickListener(this);
        appListLoopPref = (CheckBoxPreference) findPreference("app_list_loop");
        appListLoopPref.setOnPreferenceClickListener(this);
        slideWallpaperPref = (CheckBoxPreference) findPreference("slide_wallpaper");
        slideWallpaperPref.setOnPreferenceClickListener(this);
        showIconFloorPref = (CheckBoxPreference) findPreference("show_icon_floor");
        showIconFloorPref.setOnPreferenceClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.baidu.launcher.R.anim.exit_left_in, com.baidu.launcher.R.anim.exit_right_out);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customize_action_bar);
        ExActionBar mActionBar = (ExActionBar) findViewById(R.id.actionbar);
        mActionBar.setActionBarIcon(getResources().getDrawable(R.drawable.ic_home_setting));
        mActionBar.setOperationBar(4);
        mActionBar.setBackIcon(getResources().getDrawable(R.drawable.ic_desktop_setting_ab_back_light_hdpi));
        mActionBar.setTextColor(getResources().getColor(R.color.white));
        mActionBar.setTextValue(getResources().getString(R.string.menu_appearance_settings));
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.actionbar_group);
        layout.setBackgroundDrawable(null);

        scrollEffectNames = getResources().getStringArray(R.array.scroll_effect_list);
        scaleIconNames = getResources().getStringArray(R.array.scale_icon_list);
        addPreferencesFromResource(R.xml.appearance_preference);

        // prefs must be set before initPreferences, which reads scroll_type from it; the name
        // arrays loaded above are likewise needed there.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        initPreferences();
        // Plays the slide-in pair as this screen opens.
        overridePendingTransition(com.baidu.launcher.R.anim.enter_right_in,
                com.baidu.launcher.R.anim.enter_left_out);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            // Preselects LauncherConfig.effectType in the scroll effect list.
            int which = LauncherConfig.effectType;
            return new AlertDialogBuilder(this)
            .setTitle(R.string.scroll_effect)
            .setSingleChoiceItems(R.array.scroll_effect_list, which, new ScrollEffectChoiceListener(this))
            .setNegativeButton(R.string.cancel, new ScrollEffectCancelListener(this))
            .create();
        } else if (id == 2) {
            // Same scale-to-position mapping as initPreferences, so the dialog opens on the entry
            // shown in the summary.
            int which = 1;
            if (LauncherConfig.iconScale < 1) {
                which = 2;
            } else if (LauncherConfig.iconScale > 1) {
                which = 0;
            }
            return new AlertDialogBuilder(this)
            .setTitle(R.string.icon_scale)
            .setSingleChoiceItems(R.array.scale_icon_list, which, new ScaleIconChoiceListener(this))
            .setNegativeButton(R.string.cancel, new ScaleIconCancelListener(this))
            .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("scroll_type".equals(key)) {
            // The effect is chosen in another activity; onResume re-reads scroll_type on return so
            // the summary follows the new choice.
            startActivity(new Intent(this, EffectListActivity.class));
        }
        else if ("loop".equals(key)) {
            // The checkbox has already flipped when this runs, so isChecked() is the new value to
            // store.
            boolean v = ((CheckBoxPreference) preference).isChecked();
            LauncherConfig.loop = v;
            LauncherConfig.putBoolean(this, "loop", v);
        }
        else if ("app_list_loop".equals(key)) {
            boolean v = ((CheckBoxPreference) preference).isChecked();
            LauncherConfig.loopScrollEnabled = v;
            LauncherConfig.putBoolean(this, "app_list_loop", v);
        }
        else if("slide_wallpaper".equals(key)) {
            boolean v = ((CheckBoxPreference) preference).isChecked();
            LauncherConfig.slideWallpaper = v;
            LauncherConfig.putBoolean(this, "slide_wallpaper", v);
        }
        else if("show_icon_floor".equals(key)) {
            boolean v = ((CheckBoxPreference) preference).isChecked();
            LauncherConfig.iconShadow = v;
            LauncherConfig.putBoolean(this, "show_icon_floor", v);
            // Broadcasts the theme-changed action once the shadow flag is saved, so the new value
            // is in place before any receiver handles it.
            this.sendBroadcast(new Intent("com.baidu.launcher" + ".theme" + ".changed"));
        }
        else if("scale_icon".equals(key)) {
            showDialog(2);
        }
        return true;
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Unset keys default to true, so all four checkboxes start checked.
        loopPref.setChecked(prefs.getBoolean("loop", true));
        appListLoopPref.setChecked(prefs.getBoolean("app_list_loop", true));
        slideWallpaperPref.setChecked(prefs.getBoolean("slide_wallpaper", true));
        showIconFloorPref.setChecked(prefs.getBoolean("show_icon_floor", true));

        int scrollType = prefs.getInt("scroll_type", 0);
        // Only the scroll effect summary is refreshed here; the icon scale summary is set once in
        // initPreferences.
        scrollTypePref.setSummary(scrollEffectNames[scrollType]);
    }
}
