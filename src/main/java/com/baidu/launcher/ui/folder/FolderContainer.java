/*
 * A LinearLayout whose alpha, pivot and scale setters reach the framework only on Ice Cream
 * Sandwich or later. On older systems each value is only stored in a protected field, which
 * nothing in this class draws with; subclasses can read these fields.
 */
package com.baidu.launcher.ui.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.launcher.app.LauncherApplication;

public class FolderContainer extends LinearLayout {

  public FolderContainer(Context context) {
	super(context);
  }

public FolderContainer(Context context, AttributeSet attrs) {
	super(context, attrs);
  }

  public FolderContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Each holds the last value given on an older system; it stays 0 until its setter runs there and
   * is never written on later systems.
   */
  protected float scaleXValue;
  protected float scaleYValue;
  protected float pivotXValue;
  protected float pivotYValue;
  protected float alphaValue;

	@Override
	public void setAlpha(float alpha) {
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			super.setAlpha(alpha);
		} else {
			alphaValue = alpha;
		}
	}

	@Override
	public void setPivotX(float pivotX) {
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			super.setPivotX(pivotX);
		} else {
			pivotXValue = pivotX;
		}
	}

	@Override
	public void setPivotY(float pivotY) {
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			super.setPivotY(pivotY);
		} else {
			pivotYValue = pivotY;
		}
	}

	@Override
	public void setScaleX(float scaleX) {
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			super.setScaleX(scaleX);
		} else {
			scaleXValue = scaleX;
		}
	}

	@Override
	public void setScaleY(float scaleY) {
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			super.setScaleY(scaleY);
		} else {
			scaleYValue = scaleY;
		}
	}
}
