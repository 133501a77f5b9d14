/*
 * Holds one number, set with setEventNumber, and draws the matching badge on a canvas: the
 * indicator background with the number centred in white bold text, or the failure background
 * alone. Both backgrounds are loaded once in the constructor; the text paint is made on the first
 * draw of a number and reused after that.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.baidu.launcher.R;

/**
 * Draws a count badge for positive numbers and an error badge for negative ones. Nothing is drawn
 * for zero.
 */
public class BadgeDrawable {
	private Paint mNumberPaint;

	private Drawable mNumberBg;
	private Drawable mErrorBg;

	private int mNumber;

	public BadgeDrawable(Context context) {
		this.mNumberBg = context.getResources().getDrawable(
				R.drawable.ic_indicator);
		this.mErrorBg = context.getResources().getDrawable(
				R.drawable.ic_indicator_failure);
	}

	public void draw(Canvas canvas, int x, int y) {

		if (mNumber > 0) {
			Drawable bg = mNumberBg;
			int bgW = bg.getIntrinsicWidth();
			int bgH = bg.getIntrinsicHeight();
			// With x at 200 and a 48 px wide background, the badge spans 152 to 200.
			int dx = x - bgW;
			int dy = y;
			// The badge's right edge sits at x and its top at y. The translation is undone
			// afterwards to restore the canvas.
			canvas.translate(dx, dy);
			bg.setBounds(0, 0, bgW, bgH);
			bg.draw(canvas);

			if (this.mNumberPaint == null) {
				initPaint();
			} else {
				// Resets the size, which an earlier draw may have shrunk for a number above 99.
				mNumberPaint.setTextSize(22.0f);
			}

			// Only numbers above 99 go through the fitting below, so 100 is the first that can get
			// smaller text.
			int txtW = (int) this.mNumberPaint.measureText(String
					.valueOf(this.mNumber));
			// Centred: 20 px of text in a 48 px badge starts at 14.
			int tx = (bgW - txtW) / 2;
			// The baseline sits 3 px below the badge's vertical centre.
			int ty = bgH / 2 + 3;
			int txtSize = 22;
			String txt = String.valueOf(this.mNumber);
			// The size drops by 2 from 22 until the text is narrower than bgW - 20, never below 2.
			// For example, a 60 px badge needs text under 40 px.
			if ((this.mNumber) > 99) {
				// shrink the text until it fits inside the badge
				txtSize = 22;
				while (txtSize >= 2) {
					this.mNumberPaint.setTextSize(txtSize);
					txtW = (int) this.mNumberPaint.measureText(txt);
					if (txtW < (bgW - 20)) {
						break;
					}
					txtSize -= 2;
				}
				tx = (bgW - txtW) / 2;
				ty = bgH / 2 + 3;
			}
			canvas.drawText(String.valueOf(this.mNumber), tx, ty,
					this.mNumberPaint);
			canvas.translate(-dx, -dy);
		} else if ((this.mNumber) < 0) {
			// Negative numbers show the failure background with no text, whatever their value.
			Drawable bg = mErrorBg;
			int bgW = bg.getIntrinsicWidth();
			int bgH = bg.getIntrinsicHeight();
			int dx = x - bgW;
			int dy = y;
			canvas.translate(dx, dy);
			bg.setBounds(0, 0, bgW, bgH);
			bg.draw(canvas);
			canvas.translate(-dx, -dy);
		}
	}

	/**
	 * Draws the badge for count with its top-right corner at (x, y).
	 */
	public void drawBadge(Canvas canvas, int count, int x, int y) {
		// The number stays set after drawing, so a later draw(canvas, x, y) repeats this badge.
		setEventNumber(count);
		draw(canvas, x, y);
	}

	public void setEventNumber(int number) {
		this.mNumber = number;
	}

	public int getEventNumber() {
		return this.mNumber;
	}

	/**
	 * 22 px bold white text with a dark grey shadow of blur radius 2, offset 1 px right and 1 px
	 * down.
	 */
	private void initPaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(22.0f);
		p.setShadowLayer(2.0f, 1.0f, 1.0f, Color.DKGRAY);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setColor(Color.WHITE);
		this.mNumberPaint = p;
	}

}
