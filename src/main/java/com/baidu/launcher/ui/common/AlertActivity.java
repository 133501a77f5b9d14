/*
 * Base for activities that draw themselves as an alert dialog. onCreate creates an AlertController
 * on this window and an AlertParams; subclasses fill alertParams, then call setupController to
 * apply them and install the content. The class acts as its own DialogInterface, so cancel and
 * dismiss both finish it, and key events go to the controller first.
 */
package com.baidu.launcher.ui.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.launcher.thememanager.ui.BaseActivity;

public abstract class AlertActivity extends BaseActivity implements
		DialogInterface {
	protected AlertController alertController;
	protected AlertParams alertParams;
	
	/**
	 * Valid only after onCreate has created both objects, and only once alertParams has been
	 * filled.
	 */
	protected void setupController() {
		this.alertParams.apply(this.alertController);
		this.alertController.installContent();
	}
	
	@Override
	public void cancel() {
		finish();
	}
	
	@Override
	public void dismiss() {
		// Does not call finish again when the activity is already finishing.
		if (!isFinishing())
			finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.alertController = new AlertController(this, this, getWindow());
		this.alertParams = new AlertParams(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key the controller consumes stops here; any other key gets the default handling, the
		// same as in onKeyUp.
		if (this.alertController.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (this.alertController.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
