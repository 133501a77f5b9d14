/*
 * Draws a ring-shaped arc whose length is proportional to a progress value from 0 to 100, filled
 * with a sweep gradient whose colours change at 80 and 90. init loads three colour pairs and the
 * stroke geometry, onMeasure sets the arc rectangle inset by the padding, and setProgress stores
 * the value and requests a redraw. draw then picks the colours, paints the arc and only afterwards
 * runs the normal view drawing.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherApplication;

public class CircleProgressBar extends View {

	private SweepGradient gradient;
	private Paint paint;
	private RectF bounds;
	private int[] colors;
	/**
	 * Percent from 0 to 100; only setProgress changes it, and it starts at 0, so no arc is drawn
	 * until the first valid call.
	 */
	private int progress ;
	private int strokeWidth;
	private int padding;
	private int color1,color1Light,color2,color2Light,color3,color3Light;
	
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){		
		Resources res =getResources();
		colors = new int[3];
		color1=res.getColor(R.color.circle_progress_1);
		color1Light=res.getColor(R.color.circle_progress_1_light);
		
		color2=res.getColor(R.color.circle_progress_2);
		color2Light=res.getColor(R.color.circle_progress_2_light);
		
		color3=res.getColor(R.color.circle_progress_3);
		color3Light=res.getColor(R.color.circle_progress_3_light);
		
		strokeWidth = res.getDimensionPixelSize(R.dimen.onekey_widget_icon_circle_progress_width);
		padding = res.getDimensionPixelSize(R.dimen.onekey_widget_icon_circle_progress_padding); 
						
		bounds = new RectF();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	} 
	

	@Override
	public void draw(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();
		// Degrees of arc to draw, for example 75 gives 360 * 75 / 100 = 270 degrees.
		final float sweep = 360f * progress / 100f;
		
		// Below 80 uses pair 1, 80 to 89 uses pair 2, and 90 or more uses pair 3; for example 85
		// picks pair 2. The light colour fills two of the three stops, so the gradient goes from
		// base to light over the first half turn and then stays light.
		if(progress<80){
			colors[0]=color1;
			colors[1]=color1Light;
			colors[2]=color1Light;
		}else if(progress<90){
			colors[0]=color2;
			colors[1]=color2Light;
			colors[2]=color2Light;
		}else{
			colors[0]=color3;
			colors[1]=color3Light;
			colors[2]=color3Light;
		}

		// Rebuilt on every draw because the colour set can change; it is centred on the view
		// centre, not on the arc rectangle.
		gradient = new SweepGradient(w * 0.5f, h * 0.5f, colors, new float[] { 0.0f, 0.5f, 1.0f });
		paint.setShader(gradient);
		
		// Both branches start the arc at 12 o'clock. Here the canvas is rotated instead, which
		// also turns the gradient so its base colour begins where the arc begins.
		if(LauncherApplication.isIceCreamSandwichOrLater()){
			canvas.save();
			canvas.rotate(-90, w * 0.5f, h * 0.5f);
			canvas.drawArc(bounds, 0, sweep, false, paint);
			canvas.restore();
			// Applied after restore, so the one-pixel downward shift stays in effect for
			// super.draw below.
			canvas.translate(0, 1);
		}else{
			canvas.drawArc(bounds, -90, sweep, false, paint);
			canvas.translate(0, 1);
		}
		
		// Runs after the arc, so the background and any content are painted on top of it.
		super.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		
		// Uses the spec sizes rather than the measured size; for example 100 by 100 with padding 8
		// gives a rectangle from 8 to 92.
		bounds.set(padding, padding, w-padding,h-padding);
	}
	

	public void setProgress(int progress){
		// Values outside 0 to 100 are ignored and the previous progress is kept.
		if(progress<=100&&progress>=0){
			this.progress=progress;
			invalidate();
		}
	}
}
