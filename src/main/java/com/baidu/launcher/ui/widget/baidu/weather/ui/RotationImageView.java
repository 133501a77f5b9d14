/*
 * Spins the image about its center, one full turn every 1200 ms. startRotation builds the
 * RotateAnimation once and reuses it on later calls, sets rotating and starts the animation.
 * stopRotation only clears that flag and does not cancel the animation.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotationImageView extends ImageView {

	private Animation rotateAnimation = null;
	boolean rotating = false;
	RotationListener listener = null;

	private Animation.AnimationListener animationListener = new RotationAnimationListener(this);

	public RotationImageView(Context context) {
		super(context);
	}

	public RotationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startRotation() {
		if (rotateAnimation == null) {
			// From 0 to -360 degrees turns the image counterclockwise, with the pivot at half its
			// width and height.
			rotateAnimation = new RotateAnimation(0, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
													 RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}
		rotateAnimation.setAnimationListener(animationListener);
		rotateAnimation.setDuration(1200);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// A repeat count of 30 gives 31 turns in all, about 37 seconds at 1200 ms each.
		rotateAnimation.setRepeatCount(30);
		startAnimation(rotateAnimation);

		rotating = true;
	}

	public void stopRotation() {
		rotating = false;
	}

	public void setListener(RotationListener listener) {
		this.listener = listener;
	}

}
