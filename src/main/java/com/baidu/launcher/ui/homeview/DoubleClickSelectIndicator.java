/*
 * Page indicator for the double-click picker, where each dot is the desktop settings indicator
 * image shown at level 0 and centred.
 */
package com.baidu.launcher.ui.homeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.launcher.R;

public class DoubleClickSelectIndicator extends Indicator {

    public DoubleClickSelectIndicator(Context context) {
        this(context, null);
    }

    public DoubleClickSelectIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleClickSelectIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addDot() {
        ImageView dot = new ImageView(context);
        dot.setImageResource(R.drawable.desktop_setting_indicator);
        dot.setImageLevel(0);
        dot.setScaleType(ImageView.ScaleType.CENTER);
        addView(dot);
    }
}
