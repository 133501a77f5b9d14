/*
 * Shows the bundled user agreement, an HTML page from the app's assets, in a WebView under the
 * custom title bar. It plays a slide-out animation when the user backs out.
 */
package com.baidu.launcher.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.view.ExActionBar;

public class UserAgreement extends Activity {
	private final String agreementUrl = "file:///android_asset/user_agreement.html";
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Runs after super.onBackPressed has finished the activity, so it sets the animation for
		// that close.
		overridePendingTransition(R.anim.exit_left_in, R.anim.exit_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom-title request must come before setContentView. setFeatureInt then installs
		// the bar layout whose views are looked up below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.user_agreement);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customize_action_bar);
		ExActionBar actionBar = (ExActionBar)findViewById(R.id.actionbar);
		actionBar.setActionBarIcon(getResources().getDrawable(R.drawable.ic_home_setting));
		actionBar.setOperationBar(4);
		
		actionBar.setBackIcon(getResources().getDrawable(R.drawable.ic_desktop_setting_ab_back_light_hdpi));
		actionBar.setTextColor(getResources().getColor(R.color.white));
		actionBar.setTextValue(getResources().getString(R.string.preference_user_agreement));
		
		RelativeLayout group = (RelativeLayout) findViewById(R.id.actionbar_group);
		group.setBackgroundResource(R.drawable.yi_ab_solid_light_baidu);
		
		WebView webView = (WebView)findViewById(R.id.webview);
		webView.loadUrl(agreementUrl);
	}
}
