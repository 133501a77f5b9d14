/*
 * A FrameLayout that hosts a QuickLauncherLayoutContainer. On show it animates the container from
 * a widget's spot on screen to full size, and on collapse it animates it back. A black backdrop
 * with alpha bgAlpha is drawn behind the children. show records the scale and translation that
 * collapse later reverses, so collapse needs a show first, and expanded gates both.
 * ShowAnimationListener and HideAnimationListener receive the animation events. reset hides the
 * layer, clears the flags and empties each QuickLauncherLayout inside the container. Touches are
 * swallowed while the container animates.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.baidu.launcher.R;

/**
 * Layer that expands the quick launcher container out of the widget and collapses it back.
 */
public class QuickLauncherLayer extends FrameLayout
{
    /**
     * Set as soon as show starts, before its animation ends; cleared by reset or by setExpanded.
     */
    boolean expanded;
    boolean animating;
    QuickLauncherLayoutContainer container;
    QuickLauncherWidget widget;

    /**
     * Computed by show and reused by collapse to reverse the same movement.
     */
    private float startX, startY, scaleX, scaleY, translateX, translateY;
    /**
     * Backdrop alpha from 0 to 255; reset sets it to 0.
     */
    int bgAlpha;
    private boolean drawBackground = true;

    public QuickLauncherLayer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    final void removeLayoutChildren()
    {
        // Only QuickLauncherLayout children are emptied; any other child of the container is left
        // as is.
        int count = container.getChildCount();
        for (int i = 0; i < count; ++i)
        {
            View childAt = container.getChildAt(i);
            if (childAt instanceof QuickLauncherLayout)
            {
                ((ViewGroup) childAt).removeAllViews();
            }
        }
    }

    public void show(QuickLauncherWidget widget)
    {

        // A second show while expanded does nothing, so the saved start values are kept.
        if (!this.expanded)
        {
            this.expanded = true;
            this.setVisibility(VISIBLE);

            container.getCurrentLayout().setVisibility(INVISIBLE);
            this.widget = widget;

            int width = container.getWidth();
            int height = container.getHeight();

            int widgetWidth = widget.getWidth();
            int widgetHeight = widget.getHeight();

            int[] windowOffset = new int[2];
            widget.getLocationOnScreen(windowOffset);

            // The widget's top-left corner in screen coordinates.
            startX = windowOffset[0];
            startY = windowOffset[1];

            container.getLocationOnScreen(windowOffset);
            // The container starts at 60% of the widget's size; for example, a 100 px widget and a
            // 500 px container give 0.2 * 0.6 = 0.12.
            scaleX = (widgetWidth / (float) width) * 0.6f;
            scaleY = (widgetHeight / (float) height) * 0.6f;

            int left = container.getLeft();
            int top = container.getTop();
            int statusHeight = getContext().getResources().getDimensionPixelSize(R.dimen.status_bar_height);
            // The offset is from the container's centered position to the widget's spot. For
            // example, startX 40, width 500, widgetWidth 100 and left 10 give 40 - 200 - 10 =
            // -170.
            translateX = (startX - (width - widgetWidth) / 2 - left);
            // startY is a screen coordinate that includes the status bar, so the bar's height is
            // subtracted.
            translateY = (startY - (height - widgetHeight) / 2 - top) - statusHeight;
            // The scale pivot is the container's center.
            ScaleAnimation scale = new ScaleAnimation(scaleX, 1, scaleY, 1, width / 2, height / 2);
            TranslateAnimation translate = new TranslateAnimation(translateX, 0, translateY, 0);
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            scale.setDuration(300);
            translate.setDuration(300);
            alpha.setDuration(600);

            // With false, each animation keeps its own interpolator and duration, so the fade-in
            // lasts 600 ms while scale and move last 300 ms.
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(scale);
            set.addAnimation(translate);
            set.addAnimation(alpha);
            // The listener is on the scale animation only, so it fires at 300 ms, before the fade
            // ends.
            scale.setAnimationListener(new ShowAnimationListener(this));

            container.startAnimation(set);
        }

    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public void collapse()
    {

        if (expanded)
        {

            // Plays show in reverse with the saved values, fading only to 0.5.
            ScaleAnimation scale = new ScaleAnimation(1, scaleX, 1, scaleY, container.getWidth() / 2,
                    container.getHeight() / 2);
            TranslateAnimation translate = new TranslateAnimation(0, translateX, 0, translateY);
            AlphaAnimation alpha = new AlphaAnimation(1f, 0.5f);
            // With true, the interpolator is shared, and setDuration on the set applies 300 ms to
            // all three animations.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(scale);
            set.addAnimation(translate);
            set.addAnimation(alpha);
            set.setDuration(300);
            set.setAnimationListener(new HideAnimationListener(this));

            container.startAnimation(set);
        }

    }

    public boolean isAnimating()
    {
        return animating;
    }

    public void reset()
    {
        // Returns the layer to its hidden starting state; show can run again afterwards.
        expanded = false;
        animating = false;
        bgAlpha = 0;
        setVisibility(View.GONE);
        removeLayoutChildren();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        if (drawBackground)
        {
            // Drawn before super so the children appear over the backdrop.
            canvas.drawARGB(bgAlpha, 0, 0, 0);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onFinishInflate()
    {
        // The container is looked up by id here; show, collapse and the touch handling all rely on
        // it.
        container = (QuickLauncherLayoutContainer) findViewById(R.id.quick_laucnher_container);
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (container.isAnimating())
            return true;

        return super.onTouchEvent(event);
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

}
