/*
 * Flips between its children with ids front and back using two 300 ms linear FlipAnimations: the
 * front runs from 0 to 90 degrees and the back from 270 to 360. showSide stores the target side,
 * presets both animations and starts only one of them: the front view's animation for side 1, the
 * back view's for side 0. What happens when an animation ends is left to frontListener and
 * backListener. onFinishInflate must have found both children before a flip is requested.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.baidu.launcher.R;

public class RotateFrameLayout extends FrameLayout {

	View frontView;
	View backView;

	FlipAnimation frontAnimation;
	FlipAnimation backAnimation;

	// 0 = front side shown, 1 = back side shown
	int currentSide = 0;

	// flipping is allowed while this is non-zero
	int flipEnabled = 1;

	private Animation.AnimationListener frontListener = new FrontFlipListener(this);
	private Animation.AnimationListener backListener = new BackFlipListener(this);

	public RotateFrameLayout(Context context) {
		super(context);
		initAnimations();
	}

	public RotateFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations();
	}

	public RotateFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimations();
	}

	private void initAnimations() {
		frontAnimation = new FlipAnimation();
		frontAnimation.setDuration(300L);
		frontAnimation.setDegreeRange(0.0F, 90.0F);
		frontAnimation.setFactorRange(1.0F, 1.0F);
		frontAnimation.setAnimationListener(frontListener);
		frontAnimation.setInterpolator(new LinearInterpolator());

		backAnimation = new FlipAnimation();
		backAnimation.setDuration(300L);
		backAnimation.setDegreeRange(270.0F, 360.0F);
		backAnimation.setFactorRange(0.0F, 0.0F);
		backAnimation.setAnimationListener(backListener);
		backAnimation.setInterpolator(new LinearInterpolator());
	}

	/**
	 * Toggles between 0 and 1; a currentSide other than 0 also counts as the back, so flip then
	 * shows side 0.
	 */
	public void flip() {
		if (flipEnabled != 0) {
			showSide((currentSide == 0) ? 1 : 0);
		}
	}

	public void showSide(int side) {
		if (flipEnabled != 0) {
			currentSide = side;
			// Both animations get the values for the target side before one of them starts; any
			// side other than 0 or 1 is still stored but starts no animation.
			switch (side) {
				case 0:
					frontAnimation.setDegree(0.0F);
					frontAnimation.setFactor(1.0F);
					backAnimation.setDegree(270.0F);
					backAnimation.setFactor(0.0F);
					backView.startAnimation(backAnimation);
					break;
				case 1:
					frontAnimation.setDegree(90.0F);
					frontAnimation.setFactor(0.0F);
					backAnimation.setDegree(360.0F);
					backAnimation.setFactor(1.0F);
					frontView.startAnimation(frontAnimation);
					break;
			}
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		frontView = findViewById(R.id.front);
		backView = findViewById(R.id.back);

		backView.setVisibility(View.INVISIBLE);

		// Caches drawing of the children while they animate.
		setAnimationCacheEnabled(true);
	}
}
