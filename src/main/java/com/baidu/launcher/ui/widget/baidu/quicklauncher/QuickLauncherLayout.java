package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.common.AlphaDrawable;

/**
 * per QuickLauncher layout
 */
public class QuickLauncherLayout extends ViewGroup
{

    /**
     * radius and the icon size are 0 until onLayout and onMeasure fill them in.
     */
    private int radius, iconWidth, iconHeight, circlePadding, centerTabSize;
    /**
     * The x center uses currentSize and the y center uses layoutSize; both start equal to the
     * layout-size dimension.
     */
    public int layoutSize, currentSize;
    /**
     * Cached in onMeasure, so both layout passes need a measure first.
     */
    private QuickLauncherLayoutContainer container;

    public QuickLauncherLayout(Context context)
    {
        this(context, null);
    }

    public QuickLauncherLayout(Context context, AttributeSet set)
    {
        this(context, set, 0);
        // Runs after the chained constructor, so the sizes are read from resources once per view.
        radius = iconWidth = iconHeight = 0;
        centerTabSize = (int) context.getResources().getDimension(R.dimen.quick_launcher_center_tab);
        layoutSize = (int) context.getResources().getDimension(R.dimen.quick_launcher_layout_size);
        circlePadding = context.getResources().getDimensionPixelSize(R.dimen.quick_launcher_circle_padding);
        currentSize = layoutSize;
    }

    public QuickLauncherLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Angle to page, taken within 0-360 (a turn may pass 360 or 0): 30 to 150 is 1, over 150 up
     * to 270 is 0, and other angles give 2. At 150 the first test wins.
     */
    private int quadrantOf(float degrees)
    {
        // Normalizes into 0 to 360; for example, -30 becomes 330 and 400 becomes 40.
        degrees = (degrees % 360 + 360) % 360;
        if (degrees >= 30 && degrees <= 150)
        {
            return 1;
        }
        else if (degrees >= 150 && degrees <= 270)
        {
            return 0;
        }
        else
        {
            if (degrees >= 270 || degrees < 390)
            {
                return 2;
            }
        }
        return 0;

    }

    /**
     * The top compound drawable, index 1, must be an AlphaDrawable. Icon and label both take
     * container.alpha.
     */
    private void applyIconDrawable(QuickLauncherView view)
    {
        if (view != null)
        {
            // A top drawable of any other type throws ClassCastException.
            AlphaDrawable drawable = (AlphaDrawable) view.getCompoundDrawables()[1];
            if (drawable != null)
            {

                drawable.setIconAlpha(container.alpha);
                // Setting the drawables again makes the view show the changed alpha; the left,
                // right and bottom slots end up null.
                view.setCompoundDrawables(null, drawable, null, null);
            }
            // The label uses the same alpha; for example, 128 gives half-transparent white.
            view.setTextColor(Color.argb(container.alpha, 255, 255, 255));

        }
    }

    /**
     * Returns the first child whose bounds strictly contain the point, in this layout's
     * coordinates, or -1; a point on an edge counts as outside.
     */
    public int childIndexAt(float x, float y)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if ((child.getLeft() < x) & (child.getRight() > x) & (child.getTop() < y) & (child.getBottom() > y))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lays out the children on a circle starting at the container's current angle.
     */
    public void layoutChildren()
    {
        // If the angle's page differs from the manager's current page, the container is asked to
        // show that page and this layout hides without placing anything. For example, an angle of
        // 200 gives page 0.
        QuickLauncherManager mgr = QuickLauncherManager.getInstance(getContext());
        int angleQuadrant = quadrantOf(container.angle);
        if (angleQuadrant != mgr.getCurrentPage())
        {
            container.showLayout(angleQuadrant);
            setVisibility(View.INVISIBLE);
            return;
        }
        int count = getChildCount();
        if (count == 0)
            return;

        // Spacing counts all children. Example: 6 give 60 degrees. GONE children advance the
        // angle too, so their share stays a gap in their place.
        float avgAngle = 360f / count;
        for (int i = 0; i < count; i++)
        {
            // Wrapped on every pass so the trigonometry below always sees a value from 0 to 360.
            if (container.angle > 360f)
            {
                container.angle -= 360f;

            }
            else if (container.angle < 0)
            {
                container.angle += 360f;

            }
            QuickLauncherView child = (QuickLauncherView) getChildAt(i);

            if (child.getVisibility() == GONE)
            {
                container.angle += avgAngle;
                continue;
            }

            // Screen y grows downward, so sine is subtracted and 90 degrees sits above the center.
            // For example, with sizes 400, icon 60, radius 120 and angle 0, the icon goes to left
            // 290 and top 170.
            int iLeft = Math.round((float) (currentSize / 2 - iconWidth / 2 + radius
                    * Math.cos(Math.toRadians(container.angle))));
            int iTop = Math.round((float) (layoutSize / 2 - iconHeight / 2 - radius
                    * Math.sin(Math.toRadians(container.angle))));

            applyIconDrawable(child);

            child.layout(iLeft, iTop, iLeft + iconWidth, iTop + iconHeight);

            // The shared container angle is advanced in place. It gains 360 in total, ending where
            // it began after wrapping.
            container.angle += avgAngle;

        }
        // A final wrap keeps the angle within range for the next pass.
        if (container.angle > 360f)
        {
            container.angle -= 360f;

        }
        else if (container.angle < 0)
        {
            container.angle += 360f;

        }

    }

    /**
     * The container's first two children are taken to be the two layouts; the other one is
     * returned.
     */
    public QuickLauncherLayout getAnotherLayout()
    {
        if (container.getChildAt(0) == this)
        {
            return (QuickLauncherLayout) container.getChildAt(1);
        }
        else
        {
            return (QuickLauncherLayout) container.getChildAt(0);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {

        // Icon centers sit midway in the band between the center tab and the padded outer edge.
        // For example, size 400, padding 20, tab 100 and icon 60 give (190 - 50 - 60)/2 + 50 + 30
        // = 120.
        radius = (((currentSize - circlePadding) / 2 - centerTabSize / 2) - iconWidth) / 2 + centerTabSize / 2
                + iconWidth / 2;

        int count = getChildCount();

        // With no children, the shared angle is left untouched.
        if (count == 0)
            return;

        float avgAngle = 360f / count;
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            // A GONE child still advances the shared angle, so its slot stays empty.
            if (child.getVisibility() == GONE)
            {
                container.angle += avgAngle;
                continue;
            }
            if (container.angle > 360f)
            {
                container.angle -= 360f;

            }
            else if (container.angle < 0)
            {
                container.angle += 360f;

            }

            // Uses the same placement as layoutChildren, but without the page check or the alpha
            // update.
            int iLeft = Math.round((float) (currentSize / 2 - iconWidth / 2 + radius
                    * Math.cos(Math.toRadians(container.angle))));
            int iTop = Math.round((float) (layoutSize / 2 - iconHeight / 2 - radius
                    * Math.sin(Math.toRadians(container.angle))));

            child.layout(iLeft, iTop, iLeft + iconWidth, iTop + iconHeight);
            container.angle += avgAngle;

        }
        if (container.angle > 360f)
        {
            container.angle -= 360f;

        }
        else if (container.angle < 0)
        {
            container.angle += 360f;

        }
        Log.e("onLayout", "mCurAngle = " + container.angle);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super sets this layout's own size from the specs; each visible child is then forced to
        // exactly the icon size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        iconWidth = iconHeight = (int) getContext().getResources().getDimension(R.dimen.quick_launcher_icon_size);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY);
        // The container is captured here, so measuring must come before onLayout or layoutChildren
        // reads it.
        container = (QuickLauncherLayoutContainer) getParent();

        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

}
