/*
 * Draws a translucent 120-degree wedge marking the selected tab of a circular quick launcher, and
 * passes touches to a GestureDetector with TabGestureListener. The wedge's start angle is set
 * either directly or from a tab index. onLayout sizes the oval and caches the parent, which must
 * be a QuickLauncherLayoutContainer. onDraw reads that parent, so layout must happen before the
 * first draw. While the container animates, each draw invalidates the view again so the wedge
 * follows the changing angle.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.launcher.R;

public class CenterTabs extends View
{
    private Paint paint;

    private RectF ovalRect;

    private int centerX;
    private int centerY;

    private GestureDetector gestureDetector;

    /**
     * Paint alpha out of 255, fixed at 76 by init.
     */
    private int alphaValue;

    private float startAngle;

    QuickLauncherLayoutContainer container;

    /**
     * Inset of the oval from each edge, in pixels from a dimension resource.
     */
    private int offset;

    public CenterTabs(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        gestureDetector = new GestureDetector(context, new TabGestureListener(this));
        paint = new Paint();
        ovalRect = new RectF();
        paint.setAntiAlias(true);
        alphaValue = 76;
        startAngle = 210;
        offset = context.getResources().getDimensionPixelSize(R.dimen.center_tab_offset);
    }

    /**
     * 取得起始的弧度，目前有 210度，330度，90度
     */
    public float getOvalStartAngle()
    {
        return startAngle;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        paint.setARGB(alphaValue, 15, 31, 108);

        // Wraps by one turn only; for example, 400 becomes 40 and -30 becomes 330.
        if (startAngle > 360f)
        {
            startAngle -= 360f;
        }
        else if (startAngle < 0f)
        {
            startAngle += 360f;
        }

        // A sweep of 120 with useCenter true draws a pie wedge, so three tabs together cover the
        // circle.
        canvas.drawArc(ovalRect, startAngle, 120, true, paint);
        if (container.isAnimating())
        {
            this.invalidate(0, 0, centerX * 2, centerY * 2);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Center is half the view size, and the oval is inset by offset on every side.
        centerX = (right - left) / 2;
        centerY = (bottom - top) / 2;
        ovalRect.set(offset, offset, (right - left - offset), (bottom - top - offset));

        container = (QuickLauncherLayoutContainer) getParent();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Always returns true so the view keeps receiving the rest of each gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setAlpha(int alpha)
    {
    }

    public void setOvalStartAngle(float ovalStartAngle)
    {
        this.startAngle = ovalStartAngle;
    }

    public void setStartAngleFromTab(int tab)
    {
        // Tab 0 maps to 90, 1 to 210 and 2 to 330; any other value falls back to 210.
        switch (tab)
        {
        case 0:
            startAngle = 90;
            break;
        case 1:
            startAngle = 210;
            break;
        case 2:
            startAngle = 330;
            break;
        default:
            startAngle = 210;
        }
    }
}
