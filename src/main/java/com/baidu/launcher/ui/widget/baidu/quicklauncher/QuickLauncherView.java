/*
 * Text-with-icon view that fillLayout inflates for each app, extended with an angle and a position
 * that callers set and read; drawing is left entirely to the parent class.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.baidu.launcher.ui.common.ActionTextView;

public class QuickLauncherView extends ActionTextView {

    private float angle = 0;
    private int position = 0;

    /**
     * The shorter constructors chain to the three-argument one, passing null attributes and style
     * 0.
     */
    public QuickLauncherView(Context context) {
        this(context, null);
    }

    public QuickLauncherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickLauncherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getAngle() {
        return angle;
    }

    public int getPosition() {
        return position;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

}
