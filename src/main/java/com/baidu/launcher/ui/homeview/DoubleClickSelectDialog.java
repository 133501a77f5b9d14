/*
 * Activity that lets the user choose what a double-click does, by picking from a paged grid of
 * installed apps or of activities that create shortcuts. The intent extra doubleclick_type selects
 * the mode: 1 shows apps, and any other value shows shortcut providers. Tapping an app saves it
 * immediately. Tapping a provider starts it for a result, and onActivityResult saves the intent it
 * returns. Each choice goes to LauncherConfig.setDoubleClickAction and is stored in default shared
 * preferences under doubleclick_type, doubleclick_name and doubleclick_action.
 */
package com.baidu.launcher.ui.homeview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.baidu.launcher.R;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.ui.common.ActionTextView;
import com.baidu.launcher.config.LauncherConfig;

public final class DoubleClickSelectDialog extends Activity implements View.OnClickListener {

    /**
     * 1 for apps, 2 for shortcuts; any other value shows the shortcut grid, but taps on its items
     * do nothing.
     */
    int doubleClickType;
    DoubleClickSelectView selectView;
    /**
     * Label of the provider tapped last, kept across the result round trip so the saved name can
     * be prefixed with it.
     */
    private CharSequence label;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE_SHORTCUT) {
            Intent shortcutIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (shortcutIntent == null) {
                finish();
                return;
            }
            final String shortcutName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            // For example, provider label Contacts and shortcut name Dial give "Contacts: Dial"; a
            // null name gives "Contacts: ".
            String newLabel = shortcutName;
            if (label != null) {
                newLabel = new StringBuffer(label).append(": ").append(shortcutName == null ? "" : shortcutName).toString();
            }
            // Type 2: shortcut
            LauncherConfig.setDoubleClickAction(2, shortcutIntent, newLabel);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // toUri(0) stores the intent as a string that Intent.parseUri accepts, and commit
            // writes it synchronously before finish.
            pref.edit().putInt("doubleclick_type", 2)
                    .putString("doubleclick_name", newLabel)
                    .putString("doubleclick_action", shortcutIntent.toUri(0))
                    .commit();
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.select_app_cancel) {
            finish();
        } else if (view instanceof ActionTextView) {
            if (doubleClickType == 1) {
                AppInfo2 app = (AppInfo2) view.getTag();
                String name = app.title.toString();
                LauncherConfig.setDoubleClickAction(doubleClickType, app.intent, name);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                pref.edit().putInt("doubleclick_type", doubleClickType)
                        .putString("doubleclick_name", name)
                        .putString("doubleclick_action", app.intent.toUri(0))
                        .commit();
                finish();
            } else if (doubleClickType == 2) {
                ResolveInfo info = (ResolveInfo) view.getTag();
                label = info.loadLabel(getPackageManager());
                Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                shortcutIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                // The dialog stays open until onActivityResult finishes it.
                startActivityForResult(shortcutIntent, REQUEST_CREATE_SHORTCUT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        // A missing extra defaults to the app list.
        doubleClickType = getIntent().getIntExtra("doubleclick_type", 1);

        setContentView(R.layout.doubleclick_select_dialog);

        Indicator indicator = (Indicator) findViewById(R.id.select_app_indicator);
        selectView = (DoubleClickSelectView) findViewById(R.id.select_pane);
        selectView.setIndicator(indicator);
        // DoubleClickSelectView keeps this listener for its item cells rather than for itself, so
        // taps arrive here from the cells.
        selectView.setOnClickListener(this);

        findViewById(R.id.select_app_cancel).setOnClickListener(this);

        // Posted, so the mode switch and its page building run after onCreate has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                selectView.switchMode(doubleClickType == 1 ? DoubleClickSelectView.TYPE_APPS
                        : DoubleClickSelectView.TYPE_SHORTCUTS, true);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zoom out when leaving, and zoom in on return, for example from a shortcut provider.
        overridePendingTransition(0, R.anim.zoom_out);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        overridePendingTransition(R.anim.zoom_in, 0);
    }

    /**
     * Request code that onActivityResult matches to recognise the provider's reply.
     */
    static final int REQUEST_CREATE_SHORTCUT = 10000;
}
