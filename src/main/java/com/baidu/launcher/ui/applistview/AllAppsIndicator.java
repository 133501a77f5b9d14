/*
 * A scroll thumb for the all-apps pages. updateClip gives the child image_indicator one page's
 * share of the width and offsets it by scroll progress, and onLayout places it there. scheduleFade
 * shows the thumb and posts hideRunnable to fade it out 500 ms later, so repeated calls during a
 * swipe keep it visible. All fades run through one stored animator, which is cancelled before each
 * new fade. Below Ice Cream Sandwich no fades run, and only fadeIn's visibility change applies.
 */
package com.baidu.launcher.ui.applistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherApplication;

public class AllAppsIndicator extends FrameLayout {

	private IndicatorClickListener indicatorClickListener;

	View indicatorView;
	/**
	 * Held as Object and cast only after the Ice Cream Sandwich check, so ObjectAnimator is used
	 * only on those versions.
	 */
	private Object animator;
	private Rect clipRect = new Rect();

	public AllAppsIndicator(Context context) {
		super(context);
	}

	public AllAppsIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AllAppsIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void cancelAnimator() {
		// Cancelling a running fade-out marks its FadeOutListener as cancelled, so that listener
		// will not hide a view that fadeIn is showing again.
		if (animator != null && LauncherApplication.isIceCreamSandwichOrLater()) {
			((ObjectAnimator) animator).cancel();
		}
	}

	public void updateClip(float percentToSwipe, int pageCount) {
		// With one page or none the rect is empty, and the thumb is laid out with zero size.
		if (pageCount <= 1) {
			clipRect.set(0, 0, 0, 0);
		} else {
			// The thumb is width / pageCount wide but at least 10 px, and deltaX is how far it can
			// travel. Example: width 400 and 4 pages give a 100 px thumb and deltaX 300;
			// percentToSwipe 0.5 then places it from 150 to 250.
			final int deltaX = getMeasuredWidth() - Math.max(getMeasuredWidth() / pageCount, 10);
			clipRect.set(
					(int) (deltaX * percentToSwipe),
					0,
					(int) (deltaX * percentToSwipe) + Math.max(getMeasuredWidth() / pageCount, 10),
					getMeasuredHeight());
		}
		// Requesting layout on the child leads to this view's onLayout, which applies clipRect.
		indicatorView.requestLayout();
	}

	Runnable hideRunnable = new HideRunnable(this);

	public void scheduleFade(boolean animate) {
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			// Removing the pending hide first restarts the 500 ms delay on every call.
			removeCallbacks(hideRunnable);
			// animate true gives a 150 ms fade-in; false jumps straight to full alpha.
			fadeIn(!animate);
			postDelayed(hideRunnable, 500);
		}
	}

	public void fadeIn(boolean immediate) {
		indicatorView.setVisibility(View.VISIBLE);
		cancelAnimator();
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			if (immediate) {
				indicatorView.setAlpha(1);
			} else {
				animator = ObjectAnimator.ofFloat(indicatorView, "alpha", 1);
				((ObjectAnimator) animator).setDuration(150);
				((ObjectAnimator) animator).start();
			}
		}
	}

	public void fadeOut(boolean immediate) {
		cancelAnimator();
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			if (immediate) {
				indicatorView.setVisibility(View.INVISIBLE);
				indicatorView.setAlpha(0);
			} else {
				animator = ObjectAnimator.ofFloat(indicatorView, "alpha", 0);
				((ObjectAnimator) animator).setDuration(500);
				((ObjectAnimator) animator).addListener(new FadeOutListener(this));
				((ObjectAnimator) animator).start();
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated layout must contain image_indicator, because every other method uses
		// indicatorView without a null check.
		indicatorView = findViewById(R.id.image_indicator);
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Only the indicator child is placed here, at the bounds updateClip last computed.
		indicatorView.layout(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);

	}

	public void setOnIndicatorClickListener(IndicatorClickListener listener) {
		indicatorClickListener = listener;
	}

	/** Told when the indicator is tapped. */
	interface IndicatorClickListener {
	}

	/** Fades the indicator out once the pages have stopped. */
	static class HideRunnable implements Runnable {
		private final AllAppsIndicator indicator;

		HideRunnable(AllAppsIndicator indicator) {
			this.indicator = indicator;
		}

		@Override
		public void run() {
			indicator.fadeOut(false);
		}
	}

	/** The faded indicator is hidden, unless a fade in stopped the fade out. */
	static class FadeOutListener extends AnimatorListenerAdapter {
		private final AllAppsIndicator indicator;
		private boolean cancelled;

		FadeOutListener(AllAppsIndicator indicator) {
			this.indicator = indicator;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			cancelled = true;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Animator calls onAnimationEnd after onAnimationCancel as well, so this flag keeps a
			// cancelled fade from hiding the view.
			if (!cancelled) {
				indicator.indicatorView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
