/*
 * A clickable placeholder frame that draws its background and children, then paints a download
 * badge near its top-right corner. The badge sits inside the background's padding and is pushed
 * outward by a configured offset; clicks go to a SearchBarEmptyClickListener built around this
 * view.
 */
package com.baidu.launcher.ui.widget.baidu.searchbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.launcher.R;

public class SearchBarEmpty extends FrameLayout {
	Context context;

	public SearchBarEmpty(Context context) {
		super(context);
		this.context = context;
	}

	public SearchBarEmpty(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SearchBarEmpty(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Drawable bg = this.getBackground();
		Rect bgPadding = new Rect();
		// get the padding value defined by the background asset
		bg.getPadding(bgPadding);

		final Resources res = this.getContext().getResources();
		final int bubbleOffset = res
				.getInteger(R.integer.download_icon_offset);
		final Drawable bubble = res.getDrawable(R.drawable.download);
		final int bubbleWidth = bubble.getIntrinsicWidth();

		final int bubbleHeight = bubble.getIntrinsicHeight();

		canvas.save();

		// Example: width 300, a badge 40 wide, right padding 10 and offset 6 give x 256; top
		// padding 8 gives y 2, so a larger offset moves the badge further right and up.
		final int bubbleX = this.getMeasuredWidth() - bubbleWidth
				- bgPadding.right + bubbleOffset;
		final int bubbleY = bgPadding.top - bubbleOffset;

		// Translating lets the badge use bounds starting at 0,0, and the save and restore pair
		// undoes the shift for anything drawn afterward.
		canvas.translate(bubbleX, bubbleY);

		bubble.setBounds(0, 0, bubbleWidth, bubbleHeight);
		bubble.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnClickListener(new SearchBarEmptyClickListener(this));
	}
}
