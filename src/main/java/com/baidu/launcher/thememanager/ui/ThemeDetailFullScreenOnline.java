/*
 * Shows an online theme's preview images full-screen, using URLs and details passed in the
 * launching intent rather than loading them here. onCreate reads the extras and builds the
 * title-less full-screen layout through initViews. When a URL list is present, showPreviews wires
 * a ThemeLoader and page listener into the pager and sizes the indicator. A click or Back returns
 * result code 20 with the position. Any storage eject or bad removal finishes the screen, and
 * onDestroy releases the loader and unregisters the storage listener.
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
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.thememanager.adapter.ThemeLoader;
import com.baidu.launcher.thememanager.util.StorageListener;
import com.baidu.launcher.thememanager.util.StorageStatusMonitor;
import com.baidu.launcher.thememanager.view.Indicator;

import java.util.ArrayList;

public class ThemeDetailFullScreenOnline extends BaseActivity implements OnClickListener, StorageListener {
	private ThemeLoader adapter = null;
	private int componentType;
	int position;

	private String version = null;
	private int downloadNum = 0;
	private long themeSize;

	private String author = "";
	private String uploadDate = "";
	private String uploadTel = "";
	private ArrayList previewUrls;

	private ViewPager pager;
	Indicator indicator;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get param
		Intent intent = getIntent();

		componentType = intent.getIntExtra("component_type", -1);
		position = intent.getIntExtra("position", 0);
		version = intent.getStringExtra("version");
		downloadNum = intent.getIntExtra("download_num", 0);
		// Null when the extra is absent; onCreate then skips showPreviews, so the pager gets no
		// adapter and adapter stays null.
		previewUrls = intent.getStringArrayListExtra("preview_url_list");
		author = intent.getStringExtra("author");
		themeSize = intent.getLongExtra("themesize", 0);
		uploadDate = intent.getStringExtra("upload_date");
		uploadTel = intent.getStringExtra("upload_tel");

		// Null extras become empty strings before they are handed to setItemInfo.
		if (uploadTel == null) {
			uploadTel = "";
		}

		if (uploadDate == null) {
			uploadDate = "";
		}

		// Must run before showPreviews, which uses the pager and indicator that initViews looks
		// up.
		initViews();
		if(previewUrls != null) {
			showPreviews();
		}

		StorageStatusMonitor.getInstance().addListener(this);
	}

	private void initViews() {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.theme_detail_fullscreen);
		pager = (ViewPager) findViewById(R.id.gallery_pager);

		indicator = (Indicator) findViewById(R.id.detail_indicators);
		indicator.setDetail(this);
	}

	void showPreviews() {
		// This activity is passed as the loader's listener and is the OnClickListener whose
		// onClick closes the screen.
		adapter = new ThemeLoader(this, componentType, previewUrls, this);
		// Unlike the detail page, this loader auto-plays and does not wrap around.
		adapter.setInfinite(false);
		adapter.setAutoPlay(true);
		adapter.setItemInfo(author, version, uploadTel, uploadDate,downloadNum,themeSize);

        // The page listener and adapter are set before setCurrentItem so the jump to the starting
        // page lands on populated pages.
        pager.setOnPageChangeListener(new PageChangeListener(this));
		pager.setAdapter(adapter);
		// Passing false jumps straight to the page without scroll animation.
		pager.setCurrentItem(position, false);

		// one extra indicator slot when showing the whole theme
		int count = 0;
		// For example, three URLs with componentType -1 give four indicator dots, while any
		// component type gives three.
		if (componentType == -1) {
			count = 1;
		}

		indicator.setIndicator(previewUrls.size() + count);
		indicator.setCurrentDetail(position);
		indicator.setVisibility(View.VISIBLE);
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
	public void onStorageEvent(String action) {
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
		} else if (action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			// Unlike the local full-screen screen, this one closes on any eject or bad removal,
			// whatever the theme type.
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("position", position);
		// Result code 20, unlike the local screen's 1, lets the caller tell which screen returned
		// the position.
		setResult(20, data);
		finish();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean r = true;
		// Repeat count 0 keeps a held Back from finishing more than once; the position is logged
		// before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent data = new Intent();
			data.putExtra("position", position);
			setResult(20, data);
			DebugLog.d("ThemeDetailFullScreenOnline", "onItemSelected: " + position);
			finish();
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}
}
