/*
 * Shows text with a background and an optional fading highlight bubble, both drawn by hand in
 * draw() instead of by the standard View background path. The constructors take the inflated
 * background drawable and clear the view's own background, so draw() becomes the only place it is
 * painted. setFrame marks when the size changes so the background bounds are reset lazily on the
 * next draw. showBubble and hideBubble toggle the overlay and restart its fade. The attach,
 * detach, drawableStateChanged and verifyDrawable overrides keep the detached background receiving
 * state changes and invalidations as a normal background would.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.config.BitmapLoader;

public class BubbleTextView extends ActionTextView {

	private boolean boundsChanged;
	private Drawable background;
	private boolean bubbleShowing;
	private long startTime = 0l;
	private Paint paint;

	public BubbleTextView(Context context) {
		super(context);
		setupBackground();
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupBackground();
	}

	public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupBackground();
	}

	private void setupBackground() {
		setFocusable(true);
		// Keep the background before clearing it, so it is drawn only by draw() and not twice.
		background = getBackground();
		setBackgroundDrawable(null);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getContext().getResources().getColor(R.color.bubble_dark_background));
	}

	public void showBubble() {
		bubbleShowing = true;
		startTime = System.currentTimeMillis();
		invalidate();
	}

	public void hideBubble() {
		bubbleShowing = false;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// Before Ice Cream Sandwich, view alpha is not consulted, so only the drawable's presence
		// and visibility count.
		boolean drawingLocalBackground = background != null && getVisibility() == View.VISIBLE;
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			drawingLocalBackground = drawingLocalBackground && getAlpha() > 0;
		}
		if (drawingLocalBackground) {
			int scrollX = getScrollX();
			int scrollY = getScrollY();

			// Bounds are reset only after setFrame reports a size change, not on every frame.
			if (boundsChanged) {
				background.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
				boundsChanged = false;
			}

			// The OR is zero only when both offsets are zero. Otherwise the canvas is shifted by
			// the scroll, so the drawable stays fixed to the visible area instead of scrolling
			// with the content, and then shifted back.
			if ((scrollX | scrollY) == 0) {
				background.draw(canvas);
			} else {
				canvas.translate(scrollX, scrollY);
				background.draw(canvas);
				canvas.translate(-scrollX, -scrollY);
			}
		}
		if (bubbleShowing) {
			int scrollX = getScrollX();
			int scrollY = getScrollY();

			// The bubble fades in over 600 ms
			long clickTime = System.currentTimeMillis() - startTime;
			Drawable bubble = BitmapLoader.getBubbleDrawable(getContext());
			bubble.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
			// Linear fade from the time of showBubble. For example, 300 ms gives 300 * 255 / 600 =
			// 127, and anything from 600 ms on is clamped to fully opaque.
			int alpha = (int) (clickTime * 255 / 600);
			if (alpha > 255) {
				alpha = 255;
			}
			bubble.setAlpha(alpha);
			if ((scrollX | scrollY) == 0) {
				bubble.draw(canvas);
			} else {
				canvas.translate(scrollX, scrollY);
				bubble.draw(canvas);
				canvas.translate(-scrollX, -scrollY);
			}
			// Keep requesting redraws until the fade reaches full opacity, which drives the
			// animation.
			if (alpha < 255) {
				postInvalidate();
			}
		}
		// Text is drawn last, so it sits above the background and the bubble.
		super.draw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		// The background is no longer the view's own, so it must be given the pressed or focused
		// state here to change its look.
		Drawable draw = this.background;
		if (draw != null && draw.isStateful()) {
			draw.setState(getDrawableState());
		}
		super.drawableStateChanged();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (background != null) {
			// The callback lets the background's own invalidations redraw this view while
			// attached. It is removed on detach so the drawable stops referencing the view.
			background.setCallback(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (background != null) {
			background.setCallback(null);
		}
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// Any change to any edge counts, including pure moves that keep the size.
		if (getLeft() != left || getRight() != right || getTop() != top || getBottom() != bottom) {
			boundsChanged = true;
		}
		return super.setFrame(left, top, right, bottom);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Without this, invalidations coming from the manually drawn background would be ignored.
		return who == background || super.verifyDrawable(who);
	}

}
