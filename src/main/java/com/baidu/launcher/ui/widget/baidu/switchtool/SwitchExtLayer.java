/*
 * A full-parent overlay that opens an extension bar over a SwitchWidgetBar. show records the
 * widget bar's screen position and size, works out a target height, and adds a freshly inflated
 * SwitchExtBar at that spot. expand and collapse each run a 200 ms accelerating animation handled
 * by listener objects, and hideExtBar restores the widget bar, then empties and hides the layer.
 * The static flags showing and animating are shared by all layers and make show and collapse
 * return early while either is set.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.anim.OvalAnimator;

public class SwitchExtLayer extends LinearLayout {

	SwitchWidgetBar widgetBar;

	int anchorX;

	int anchorY;

	int anchorWidth;

	int targetY;

	int anchorHeight;

	int offsetY;

	/**
	 * dispatchDraw reads this flag, and alpha sets the 0 to 255 strength of the black wash.
	 */
	boolean dimBackground = false;

	int alpha;

	int heightDelta;

	SwitchExtBar extBar;

	protected Context context;

	/**
	 * Because this flag is static, one layer's state blocks show and collapse on every layer.
	 */
	static boolean showing = false;

	public SwitchExtLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// height adjustment for the extension bar
		heightDelta = this.context.getResources()
				.getDimensionPixelSize(R.dimen.switchExtBar_height_delta);
	}

	private static boolean animating = false;

	private void prepareExtBar(SwitchWidgetBar widgetBar) {
		this.widgetBar = widgetBar;
		int[] positionOnScreen = new int[2];
		this.widgetBar.getLocationOnScreen(positionOnScreen);
		anchorX = positionOnScreen[0];
		anchorY = positionOnScreen[1];
		anchorHeight = this.widgetBar.getHeight();
		anchorWidth = this.widgetBar.getWidth();

		// Screen space above this layer. It turns the anchor's screen y into a margin inside the
		// layer. Example: screen 1920, layer 1800 gives 120; anchorY 500 gives topMargin 380. The
		// layer fills its parent and has no size of its own before its first layout.
		offsetY = context.getResources().getDisplayMetrics().heightPixels
				- ((View) getParent()).getHeight();

		// Example: 1920 px screen, offsetY 120, heightDelta 100 gives targetY 800.
		targetY = (context.getResources().getDisplayMetrics().heightPixels - offsetY) / 2
				- heightDelta;

		// The params match the widget bar's size and are pinned by margins to its spot, so the ext
		// bar starts exactly over it.
		LayoutParams lp = new LayoutParams(anchorWidth, anchorHeight);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.leftMargin = anchorX;
		lp.topMargin = anchorY - offsetY;

		extBar = (SwitchExtBar) LayoutInflater.from(context).inflate(
				R.layout.widget_switch_ext, null);
		extBar.setInitAnimationCallback(new ExtBarInitListener(this));
		// Any earlier ext bar is dropped, so the layer holds only one.
		removeAllViews();
		addView(extBar, lp);
	}

	final void expand() {
		// Pixels from the anchor's top inside the layer to targetY, e.g. 800 - 380 = 420.
		int distance = targetY - (anchorY - offsetY);
		OvalAnimator expandAnimator = OvalAnimator
				.ofFloat(new float[] { 0.0F, 1.0F });
		expandAnimator.addUpdateListener(new ExpandUpdateListener(this, distance));
		expandAnimator.addListener(new ExpandEndListener(this));
		expandAnimator.setInterpolator(new AccelerateInterpolator());
		expandAnimator.setDuration(200L);
		expandAnimator.start();
	}

	final void hideExtBar() {
		widgetBar.showBar();
		removeAllViews();
		setVisibility(View.GONE);
		// Clearing animating lets show and collapse run again; showing is left unchanged here.
		animating = false;
	}

	public void collapse() {
		if (showing || animating) {
			return;
		}
		animating = true;
		int[] extBarTopLeft = new int[2];
		extBar.getLocationOnScreen(extBarTopLeft);
		// Example: anchorY 500, anchorHeight 100, an ext bar top at 920 on screen and a height of
		// 300 give oldY -420 and endY -620.
		targetY = extBarTopLeft[1];
		int distance = extBar.getHeight();
		float oldY = anchorY - targetY;
		float endY = anchorY + anchorHeight - targetY - distance;
		OvalAnimator collapseAnimator = OvalAnimator.ofFloat(new float[] { 0f,
				1f });
		collapseAnimator.addUpdateListener(new CollapseUpdateListener(this,
				oldY, endY, distance));
		collapseAnimator.addListener(new CollapseEndListener(this));
		collapseAnimator.setInterpolator(new AccelerateInterpolator());
		collapseAnimator.setDuration(200L);
		collapseAnimator.start();
	}

	public void show(SwitchWidgetBar widgetBar) {
		if (showing || animating) {
			return;
		}
		showing = true;
		// The layer is made visible before prepareExtBar, which reads the parent's height and the
		// widget bar's screen position.
		setVisibility(View.VISIBLE);
		prepareExtBar(widgetBar);
	}

	public boolean isLayerVisible() {
		return this.getVisibility() == VISIBLE;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The wash is painted before the children, so the ext bar draws on top of it.
		if (dimBackground) {
			canvas.drawARGB(alpha, 0, 0, 0);
		}
		super.dispatchDraw(canvas);
	}
}
