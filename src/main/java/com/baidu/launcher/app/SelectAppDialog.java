/*
 * Dialog-styled activity that lets the user choose what a double click launches, saving the choice
 * through LauncherConfig.setDoubleClickAction and into default SharedPreferences as
 * doubleclick_type, doubleclick_name and doubleclick_action. Mode 1 lists apps and saves the
 * tapped app's intent at once. Mode 2 lists shortcut providers, starts the chosen one for a result
 * and saves the shortcut it returns. The label field carries the provider name from onClick to
 * onActivityResult.
 */
package com.baidu.launcher.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.ui.common.ActionTextView;
import com.baidu.launcher.ui.homeview.Indicator;
import com.baidu.launcher.ui.homeview.DoubleClickSelectView;

public final class SelectAppDialog extends Activity implements View.OnClickListener {
	int type;
	DoubleClickSelectView selectPane;
	
	/**
	 * Null until a provider is tapped in mode 2; while it is null, the shortcut name is saved
	 * without a prefix.
	 */
	private CharSequence label;
	
	/**
	 * Acts only on request 10000 with RESULT_OK. The saved name is the label, a colon and the
	 * shortcut name: Contacts and Mom give "Contacts: Mom", and a missing name gives "Contacts: ".
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 10000) {
            	Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        		if(intent != null) {
        			String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        			if (label != null) {
        				StringBuffer buffer = new StringBuffer(label).append(": ");
						title = buffer.append(title == null ? "": title).toString();
        			}
        			LauncherConfig.setDoubleClickAction(2, intent, title);
        			SharedPreferences settings = PreferenceManager
        					.getDefaultSharedPreferences(getApplicationContext());
        			settings.edit()
        					.putInt("doubleclick_type", 2)
        					.putString("doubleclick_name",
        							title)
        					.putString("doubleclick_action",
        							intent.toUri(0)).commit();	
        		}
            }
        }
        // Reached for every result, including cancel, so the dialog closes whether or not anything
        // was saved.
        finish();
    }

	/**
	 * In mode 2 the dialog stays open after a tap, and saving waits for onActivityResult. Any
	 * other type value ignores item taps.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_app_cancel) {
			finish();
		} else if (v instanceof ActionTextView){
			if (type == 1) {
				// Assumes every ActionTextView in type 1 carries an app tag.
				AppInfo2 shortcut = (AppInfo2) v.getTag();
				String title = shortcut.title.toString();
				LauncherConfig.setDoubleClickAction(type, shortcut.intent, title);
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				settings.edit()
						.putInt("doubleclick_type", type)
						.putString("doubleclick_name",
								title)
						.putString("doubleclick_action",
								shortcut.intent.toUri(0)).commit();
				finish();
			} else if (type == 2) {
				ResolveInfo resolve = (ResolveInfo) v.getTag();
				label = resolve.loadLabel(getPackageManager());
				Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                intent.setComponent(new ComponentName(
                        resolve.activityInfo.packageName,
                        resolve.activityInfo.name));
                startActivityForResult(intent, 10000);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		// Defaults to 1, the app list, when the caller sends no doubleclick_type extra.
		type = getIntent().getIntExtra(
				"doubleclick_type", 1);
		setContentView(R.layout.select_app_dialog);
		Indicator indicator = (Indicator) findViewById(R.id.select_app_indicator);
		selectPane = (DoubleClickSelectView) findViewById(R.id.select_pane);
		selectPane.setIndicator(indicator);
		selectPane.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.dialog_title);
		if (type == 2) {
			title.setText(R.string.preference_gesture_select_shortcut);
		}
		View cancel = findViewById(R.id.select_app_cancel);
		cancel.setOnClickListener(this);
		// Initialize the pane once the current setup has finished
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				selectPane.switchMode(type == 1 ? DoubleClickSelectView.TYPE_APPS
						: DoubleClickSelectView.TYPE_SHORTCUTS, true);
			}

		});
	}

	@Override
    protected void onPause() {
        super.onPause();
        // Zoom-out plays as the dialog leaves; onRestart plays zoom-in when it comes back.
        overridePendingTransition(0, R.anim.zoom_out);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        overridePendingTransition(R.anim.zoom_in, 0);
    }
}
