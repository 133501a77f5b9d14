/*
 * Draws a weather effect from nodes held by the NodeView base: a background layer, fifteen
 * free-moving nodes and three fixed layer nodes, all added during construction. setMotionType
 * gives the free nodes (or, for type 2, the fixed layers) their images and speeds, and
 * updateMotion then places them: free nodes get random start and target points, while fixed layers
 * start at the right edge and move to x 0. Each onDraw passes an offscreen canvas to the base
 * onDraw, masks the result with the nine-patch background and copies it to the screen.
 * onSizeChanged must run before the first onDraw, because it creates that offscreen bitmap.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.widget.baidu.weather.ui.view.BackgroundLayer;
import com.baidu.launcher.ui.widget.baidu.weather.ui.view.NodeView;

import java.util.ArrayList;
import java.util.List;

public class BrownianMotionView extends NodeView {

	/**
	 * Number of free nodes built by initNodes; with the i % 3 cycle in the setTo methods, each of
	 * the three images goes to five of them.
	 */
	private final int nodeCount = 15;
	/**
	 * Speeds given to free nodes by index modulo 3: remainder 0 gets slowSpeed, 1 mediumSpeed and
	 * 2 fastSpeed.
	 */
	private final int fastSpeed = 60;
	private final int mediumSpeed = 50;
	private final int slowSpeed = 30;

	/**
	 * Speeds for the three fixed layers, set in layoutFixedNodes each time the layers are placed.
	 */
	private final int topSpeed = 80;
	private final int midSpeed = 100;
	private final int bottomSpeed = 120;

	private BackgroundLayer backgroundLayer;

	private List freeNodes;

	private MotionNode topNode;
	private MotionNode midNode;
	private MotionNode bottomNode;

	/**
	 * Set on each onDraw; setBGResId reads viewWidth to tell whether the view has been drawn with
	 * a size yet.
	 */
	int viewWidth;
	int viewHeight;

	/**
	 * Written by setMotionType and read by updateMotion to choose between the free nodes and the
	 * fixed layers.
	 */
	private int motionType = 0;
	private Paint paint = new Paint();
	/**
	 * DST_IN keeps the pixels already in the buffer only where the background is drawn, scaled by
	 * its alpha, so the background acts as a mask over the nodes.
	 */
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	NinePatchDrawable background = null;
	/**
	 * Created in onSizeChanged and redrawn each frame; onDraw assumes it is non-null.
	 */
	Bitmap buffer = null;
	Canvas bufferCanvas = null;

	public BrownianMotionView(Context context) {
		super(context);
		init(context);
	}

	public BrownianMotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BrownianMotionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		if (backgroundLayer == null) {
			backgroundLayer = new BackgroundLayer(null);
			backgroundLayer.x = 0;
			backgroundLayer.y = 0;

			addNode(backgroundLayer);
		}

		// Free nodes are added before the fixed layers, and both come after the background layer.
		initNodes();
		// initNodes runs first; its setMotionType(0) touches only freeNodes, so the fixed nodes may
		// still be null at that point.
		initFixedNodes();

		// Loaded after the nodes exist; onSizeChanged sets its bounds only once it is non-null.
		background = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.weather_effect_bg);

	}

	private void initNodes() {
		freeNodes = new ArrayList();
		MotionNode node;

		for (int i = 0; i < nodeCount; i++) {
			node = new MotionNode(null);
			node.setDuration(5000);
			addNode(node);
			freeNodes.add(node);
		}

		setMotionType(0);
	}

	private void initFixedNodes() {

		topNode = new MotionNode(null);
		topNode.setDuration(5000);
		addNode(topNode);

		midNode = new MotionNode(null);
		midNode.setDuration(5000);
		addNode(midNode);

		bottomNode = new MotionNode(null);
		bottomNode.setDuration(5000);
		addNode(bottomNode);
	}

	private void setToStaticLayers() {
		topNode.setImage(WeatherResources.getInstance(getContext()).topLayerImage);
		midNode.setImage(WeatherResources.getInstance(getContext()).midLayerImage);
		bottomNode.setImage(WeatherResources.getInstance(getContext()).bottomLayerImage);
	}

	/**
	 * Cycles images and speeds by index; for example i = 4 gives 4 % 3 = 1, so node 4 gets the
	 * medium snow image and speed 50.
	 */
	private void setToSnow(List layers) {
		MotionNode layer;

		for (int i = 0; i < layers.size(); i++) {
			layer = (MotionNode) layers.get(i);
			switch (i % 3) {
				case 0:
					layer.setImage(WeatherResources.getInstance(getContext()).getSnowSlowImage());
					layer.setSpeed(slowSpeed);
					break;

				case 1:
					layer.setImage(WeatherResources.getInstance(getContext()).getSnowMediumImage());
					layer.setSpeed(mediumSpeed);
					break;

				case 2:
					layer.setImage(WeatherResources.getInstance(getContext()).getSnowFastImage());
					layer.setSpeed(fastSpeed);
					break;
			}
		}
	}

	private void setToSunnyDay(List layers) {
		MotionNode layer;

		for (int i = 0; i < layers.size(); i++) {
			layer = (MotionNode) layers.get(i);
			switch (i % 3) {
				case 0:
					layer.setImage(WeatherResources.getInstance(getContext()).getSunnyDaySlowImage());
					layer.setSpeed(slowSpeed);
					break;

				case 1:
					layer.setImage(WeatherResources.getInstance(getContext()).getSunnyDayMediumImage());
					layer.setSpeed(mediumSpeed);
					break;

				case 2:
					layer.setImage(WeatherResources.getInstance(getContext()).getSunnyDayFastImage());
					layer.setSpeed(fastSpeed);
					break;
			}
		}
	}

	private void setToSunnyNight(List layers) {
		MotionNode layer;

		for (int i = 0; i < layers.size(); i++) {
			layer = (MotionNode) layers.get(i);
			switch (i % 3) {
				case 0:
					layer.setImage(WeatherResources.getInstance(getContext()).getSunnyNightSlowImage());
					layer.setSpeed(slowSpeed);
					break;

				case 1:
					layer.setImage(WeatherResources.getInstance(getContext()).getSunnyNightMediumImage());
					layer.setSpeed(mediumSpeed);
					break;

				case 2:
					layer.setImage(WeatherResources.getInstance(getContext()).getSunnyNightFastImage());
					layer.setSpeed(fastSpeed);
					break;
			}
		}
	}

	/**
	 * Each free node gets a random start and a separate random target, both in [0, width) by [0,
	 * height); before layout, when width and height are 0, every coordinate is 0.
	 */
	public void init() {
		MotionNode node;

		for (int i = 0, n = freeNodes.size(); i < n; i++) {
			node = (MotionNode) freeNodes.get(i);

			int x = (int) (Math.random() * getWidth());
			int y = (int) (Math.random() * getHeight());

			node.x = x;
			node.y = y;

			x = (int) (Math.random() * getWidth());
			y = (int) (Math.random() * getHeight());

			node.moveTo(x, y);
		}

		invalidate();
	}

	/**
	 * All three layers start at the right edge and move left to x 0 at their own speed.
	 */
	public void layoutFixedNodes() {
		topNode.x = getWidth();
		topNode.y = 0;
		topNode.moveTo(0, 0);
		topNode.setSpeed(topSpeed);

		midNode.x = getWidth();
		// Aligns the bottom edge of the middle layer with that of the top layer; for example,
		// heights of 200 and 150 give y = 50.
		midNode.y = topNode.height - midNode.height;
		midNode.moveTo(0, midNode.y);
		midNode.setSpeed(midSpeed);

		bottomNode.x = getWidth();
		bottomNode.y = topNode.height - bottomNode.height;
		bottomNode.moveTo(0, bottomNode.y);
		bottomNode.setSpeed(bottomSpeed);

		invalidate();
	}

	/**
	 * Types outside 0 to 6 match no case, so nothing is placed, although setMotionType still gives
	 * them sunny-day images.
	 */
	public void updateMotion() {
		// type 2 uses the three fixed layers, every other known type the free-moving nodes
		switch (motionType) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
				init();
				break;

			case 2:
				layoutFixedNodes();
				break;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		viewHeight = getHeight();

		// Clears the buffer to transparent so that pixels from the previous frame do not remain
		// under the new one.
		buffer.eraseColor(0);
		super.onDraw(bufferCanvas);
		background.getPaint().setXfermode(xfermode);
		background.draw(bufferCanvas);
		// The mask mode is removed after this draw, so any other drawing of the background uses
		// normal blending.
		background.getPaint().setXfermode(null);
		canvas.drawBitmap(buffer, 0, 0, paint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Releases the old bitmap's pixels before a buffer of the new size replaces it. A side of
		// 0 gets 1 pixel, as a bitmap cannot be empty.
		if (buffer != null) {
			buffer.recycle();
		}
		buffer = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(buffer);

		if (background != null) {
			background.setBounds(0, 0, w, h);
		}
	}

	/** Every node stops where it is, so the view stops redrawing. */
	public void stopMotion() {
		for (Object node : getNodes()) {
			if (node instanceof MotionNode) {
				((MotionNode) node).stop();
			}
		}
	}

	public void setBGImage (Bitmap bitmap) {

		backgroundLayer.setBitmap(bitmap);

		invalidate();
	}

	public void setBGResId (int resid) {

		// With no size yet, the load is posted to run after the current message (or, before the
		// view is attached, once it is), by which time layout may have set a width.
		if (viewWidth == 0 && getWidth() == 0) {

			post(new SetBackgroundRunnable(this, resid));

		}
		else {

			new BackgroundLoadTask(this).execute(resid);

		}
	}

	/**
	 * Only stores the type and sets images and speeds; positions change only when updateMotion is
	 * called afterwards. Types 3, 4, 5 and any unknown type use the sunny-day images, and only
	 * type 6 uses snow.
	 */
	public void setMotionType(int motionType) {
		this.motionType = motionType;

		switch (motionType) {
			case 0:
				setToSunnyDay(freeNodes);
				break;
			case 1:
				setToSunnyNight(freeNodes);
				break;
			case 2:
				setToStaticLayers();
				break;
			case 6:
				setToSnow(freeNodes);
				break;
			default:
				setToSunnyDay(freeNodes);
				break;
		}
	}
}
