/*
 * Shows a row of page-indicator dots, one ImageView per page, with the current dot at image level
 * 1 and the rest at level 0. Dot size and gap are read once from styled attributes; measure forces
 * every child to that size, and layout centres the row. A tap reports the dot under the finger
 * through onPageSelected. When slip is on, a drag reports a fractional page position through
 * onScroll and a rounded one through onScrollFinished on release. Drags are measured from the page
 * set by setCurrentScreen.
 */
package com.baidu.launcher.ui.homeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;

public class Indicator extends ViewGroup {
    protected Context context;

	private int currentScreen = 0;
	private float scrollPosition;
	private float lastTouchX = -1;
	private boolean slipEnabled = false;
	private boolean sliding = false;
	private IndicatorCallback callback = null;
	private int itemWidth;
	private int itemHeight;
	private int itemSpacing;
	
	
	public Indicator(Context context) {
		this(context, null);
	}

	public Indicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Indicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
        
		TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Indicator, defStyle, 0);
		// Indices 0, 1 and 2 follow the order of the Indicator styleable array; an attribute that
		// is absent leaves -1.
		itemWidth = a.getDimensionPixelSize(0, -1);
		itemHeight = a.getDimensionPixelSize(1, -1);
		itemSpacing = a.getDimensionPixelSize(2, -1);
		a.recycle();
		
		setAlwaysDrawnWithCacheEnabled(false);
	}
	// Highlights the dot at the given index and dims all others
	private void setCurrentShow(int which)
	{
		if (which >=0 && which < getChildCount())
		{
			for (int i = 0; i < getChildCount(); i ++)
			{
				ImageView img = (ImageView) getChildAt(i);
				if (i == which)
				{
					img.setImageLevel(1);
				}
				else
				{
					img.setImageLevel(0);
				}
			}
		}
	}
	public void addDot()
	{
		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.home_indicator);
		img.setImageLevel(0);
		img.setScaleType(ImageView.ScaleType.CENTER);
		addView(img);
	}
	/**
	 * Always drops the newest dot, and does nothing when there are none.
	 */
	public void removeDot()
	{
		if (getChildCount() >= 1)
			removeViewAt(getChildCount() - 1);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count <= 0) {
			DebugLog.d("Indicator", "on child found");
			return;
		}
		
		
		// Width 300 with five 20-pixel dots and 10-pixel gaps gives (300 - 100 - 40) / 2 = 80 for
		// the first dot's left edge.
		int startLeft = (getWidth() - (itemWidth * count) 
				- (itemSpacing * (count - 1))) / 2;
		int startTop = (getHeight() - itemHeight) / 2;
		// If the row is wider than the view, it starts at the left edge and overflows to the right
		// instead of being centred.
		if (startLeft <= 0) {
			startLeft = 0;
		}
		if (startTop <= 0) {
			startTop = 0;
		}
		
		int x = startLeft;
		int y = startTop;

		// Lay out the visible children in a centered horizontal row
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(x, y, x + itemWidth, y + itemHeight);
				x += (itemWidth + itemSpacing);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);
		
		// The view takes exactly the size its parent offers, so it needs a bounded size in both
		// directions.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("AppDock cannot have UNSPECIFIED dimensions");
		}
		
		for (int i = 0; i<getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_UP == event.getAction())
		{
			if (sliding)
			{
				// The final page is the drag position rounded to the nearest whole page.
				if (slipEnabled && callback != null)
					callback.onScrollFinished((int) (scrollPosition + 0.5));
			}
			else
			{
				int currentX = (int) event.getX();
				View first = getChildAt(0);
				if (first == null)
				{
					return false;
				}
				int start = first.getLeft();
				if (currentX < start)
				{
					return false;
				}
				else
				{
					// Each dot owns the gap to its right. With the first dot at 80 and a 30-pixel
					// step, a tap at x = 115 gives (35) / 30 = 1, the second dot.
					int pos = (currentX - start) / (itemWidth + itemSpacing);
					if (pos < getChildCount() && callback != null)
					{
						callback.onPageSelected(pos);
					}
				}
			}
			sliding = false;
		}
		else
		if (MotionEvent.ACTION_DOWN == event.getAction())
		{
			lastTouchX = (int) event.getX();
			// A gesture that a parent cancelled never saw its ACTION_UP; a new one starts unslid.
			sliding = false;
		}
		else
		if (MotionEvent.ACTION_MOVE == event.getAction() && slipEnabled)
		{
			// With current screen 2 and a 30-pixel step, dragging 45 pixels left gives 2 - 1.5 =
			// 0.5, so dot 1 is highlighted below.
			scrollPosition = currentScreen + (event.getX() - lastTouchX) / (itemWidth+itemSpacing);
			if (scrollPosition >= getChildCount() - 1)
			{
				scrollPosition = getChildCount() - 1;
				// Moving the reference point keeps the clamped position under the finger, so
				// dragging back responds at once.
				lastTouchX = event.getX() - (scrollPosition - currentScreen) * (itemWidth+itemSpacing);
			}
			else if (scrollPosition < 0)
			{
				scrollPosition = 0;
				lastTouchX = event.getX() - (scrollPosition - currentScreen) * (itemWidth+itemSpacing);
			}
			// Movements of 5 pixels or less leave the gesture counted as a tap. Without a
			// callback, sliding never becomes true.
			if (callback != null && Math.abs(event.getX() - lastTouchX) > 5.0f)
			{
				callback.onScroll(scrollPosition);
				sliding = true;
			}
			setCurrentShow((int) (scrollPosition + 0.5));
		}
		return true;
	}
	
	public void setCallback(IndicatorCallback cb)
	{
		callback = cb;
	}
	/**
	 * Indices outside the current dot count are ignored, so dots must be added before a page is
	 * selected.
	 */
	public void setCurrentScreen(int which)
	{
		if (which >= 0 && which < getChildCount())
		{
			currentScreen = which;
			setCurrentShow(which);
		}
	}
	public void setSlip(boolean enabled)
	{
		slipEnabled = enabled;
	}
}
