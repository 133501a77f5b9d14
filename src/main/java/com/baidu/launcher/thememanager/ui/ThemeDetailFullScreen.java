/*
 * Shows full-screen previews of a locally stored theme or one of its components. onCreate reads
 * the theme's path and details from the launching intent and maps a non-negative component type to
 * a name and folder. It then builds a title-less full-screen pager layout, registers with the
 * storage monitor and starts ThemeDetailLoadTask with this activity. A click or a Back press
 * returns result code 1 with the position, and onDestroy releases the loader and unregisters from
 * the monitor.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.adapter.ThemeLoader;
import com.baidu.launcher.thememanager.util.StorageListener;
import com.baidu.launcher.thememanager.util.StorageStatusMonitor;
import com.baidu.launcher.thememanager.util.ThemeConstants;
import com.baidu.launcher.thememanager.view.Indicator;

import java.util.ArrayList;
import java.util.List;

public class ThemeDetailFullScreen extends BaseActivity implements OnClickListener, StorageListener {
	/**
	 * Package-visible and set only outside onCreate, so onDestroy releases it only when it is
	 * non-null.
	 */
	ThemeLoader adapter = null;
	String path;
	int componentType;
	private int themeType;
	int themeId;
	int themeLocal = 1;
	int position;

	String themeName = null;
	String themeFolder = null;
	String version = null;
	long themeSize;
	String author;

	List previewList = new ArrayList();

	ViewPager pager;
	Indicator indicator;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get param
		Intent intent = getIntent();

		// The launching intent must carry a data URI; getData() returns null without one and this
		// line then throws.
		path = intent.getData().getPath().toString();
		componentType = intent.getIntExtra("component_type", -1);
		themeType = intent.getIntExtra("theme_type", 2);
		themeId = intent.getIntExtra("_id", -1);
		themeLocal = intent.getIntExtra("theme_local", 1);
		position = intent.getIntExtra("position", 0);
		version = intent.getStringExtra("version");
		themeSize = intent.getLongExtra("themesize", 0);
		author = intent.getStringExtra("author");

		// The default of -1 keeps themeName and themeFolder null; any other value must be a valid
		// index into both constant arrays.
		if (componentType >= 0) {
			themeName = ThemeConstants.COMPONENT_NAMES[componentType];
			themeFolder = ThemeConstants.COMPONENT_PATHS[componentType];
		}

		// requestWindowFeature has to run before setContentView or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.theme_detail_fullscreen);
		pager = (ViewPager) findViewById(R.id.gallery_pager);

		indicator = (Indicator) findViewById(R.id.detail_indicators);
		indicator.setDetail(this);
		// Paired with removeListener in onDestroy so the singleton monitor keeps no reference to a
		// finished activity.
		StorageStatusMonitor.getInstance().addListener(this);

		// Started last so the views and every intent-derived field are already in place.
		new ThemeDetailLoadTask(this).execute();
	}

	@Override
	public void onDestroy() {
		if (null != adapter) {
			adapter.release();
			adapter = null;
		}
		StorageStatusMonitor.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(final View v) {
		Intent data = new Intent();
		data.putExtra("position", position);
		// Result code 1 carries the position field, which starts as the intent's "position" extra,
		// back to the caller.
		setResult(1, data);
		finish();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean r = true;
		// The zero repeat-count check makes a held Back key finish only once; every other key goes
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent data = new Intent();
			data.putExtra("position", position);
			setResult(1, data);
			finish();
		} else {
			r = super.onKeyDown(keyCode, event);
		}

		return r;
	}

	@Override
	public void onStorageEvent(String action) {
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
		} else if (action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			// Only themes whose type is below 100 are closed when storage goes away; others stay
			// open.
			if (themeType < 100) {
				finish();
			}
		}
	}
}
