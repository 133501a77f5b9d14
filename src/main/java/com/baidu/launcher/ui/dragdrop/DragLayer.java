/*
 * The drag layer gives the DragController first say on every touch event, and falls back to normal
 * FrameLayout handling when the controller does not take it. It runs one animation at a time,
 * dropAnim, which moves a child view by translation, scale and alpha. dropView records which view
 * that animation carries, so the controller leaves that view in place when a drag ends.
 * animateViewIntoPosition and animateViewToPosition build the start and end rectangles and then
 * hand off to animateView.
 */
package com.baidu.launcher.ui.dragdrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * The launcher's root view. While a drag runs, its touch events go to the DragController; it also
 * runs the animations that carry a dragged view to its place.
 */
public class DragLayer extends FrameLayout {
    /**
     * Default animation length in milliseconds, used when a negative duration is passed.
     */
    private static final int DROP_ANIMATION_DURATION = 250;
    private DragController dragController;
    /**
     * Only one animation runs at a time; a new one cancels this one.
     */
    private ValueAnimator dropAnim;
    /** The view dropAnim moves; the controller leaves it in place at the end of a drag. */
    View dropView;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setDragController(DragController controller) {
        dragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The controller sees each event first, so a running drag takes the touch from child
        // views.
        return (dragController != null && dragController.onInterceptTouchEvent(ev))
                || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (dragController != null && dragController.onTouchEvent(ev)) || super.onTouchEvent(ev);
    }

    /** The animation started last by animateView, or null. */
    public ValueAnimator getDropAnim() {
        return dropAnim;
    }

    /** Sets r to the descendant's bounds in this layer's coordinates. */
    public void getDescendantRect(View descendant, Rect r) {
        int[] layer = new int[2];
        int[] loc = new int[2];
        // Both positions are in window coordinates, so their difference is the offset within this
        // layer. For example, a layer at window y 25 and a descendant at window y 125 give top =
        // 100.
        getLocationInWindow(layer);
        descendant.getLocationInWindow(loc);
        r.set(loc[0] - layer[0], loc[1] - layer[1], loc[0] - layer[0] + descendant.getWidth(),
                loc[1] - layer[1] + descendant.getHeight());
    }

    /**
     * Moves v, a child of this layer, so its top-left goes from from's to to's corner, while its
     * alpha goes to finalAlpha and its scale to finalScale. A negative duration takes the default.
     * Null interpolators decelerate the motion and keep the alpha linear.
     */
    public void animateView(final View v, Rect from, Rect to, final float finalAlpha, final float finalScale,
            int duration, TimeInterpolator motionInterpolator, final TimeInterpolator alphaInterpolator,
            final Runnable onCompleteRunnable, final boolean removeWhenDone) {
        if (dropAnim != null) {
            // A running animation that is cancelled still calls its end listener, so its view is
            // removed and its completion runs.
            dropAnim.cancel();
        }
        // Positions become translations relative to the view's layout position. A DragView laid
        // out at 0, 0 therefore gets translations equal to layer coordinates.
        final float fromX = from.left - v.getLeft();
        final float fromY = from.top - v.getTop();
        final float toX = to.left - v.getLeft();
        final float toY = to.top - v.getTop();
        final float startAlpha = v.getAlpha();
        final float startScale = v.getScaleX();
        // With the pivot at the top-left corner, scaling keeps that corner on the target point.
        v.setPivotX(0);
        v.setPivotY(0);
        dropView = v;
        dropAnim = ValueAnimator.ofFloat(0f, 1f);
        dropAnim.setDuration(duration < 0 ? DROP_ANIMATION_DURATION : duration);
        dropAnim.setInterpolator(motionInterpolator != null ? motionInterpolator : new DecelerateInterpolator());
        dropAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // t follows the motion interpolator; alpha uses the raw fraction unless an alpha
                // interpolator is given.
                float t = (Float) animation.getAnimatedValue();
                float a = alphaInterpolator != null ? alphaInterpolator.getInterpolation(animation.getAnimatedFraction())
                        : animation.getAnimatedFraction();
                v.setTranslationX(fromX + (toX - fromX) * t);
                v.setTranslationY(fromY + (toY - fromY) * t);
                float scale = startScale + (finalScale - startScale) * t;
                v.setScaleX(scale);
                v.setScaleY(scale);
                v.setAlpha(startAlpha + (finalAlpha - startAlpha) * a);
            }
        });
        dropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // dropView is cleared only if no newer animation has taken it over.
                if (dropView == v) {
                    dropView = null;
                }
                // The parent check skips a view that was already removed elsewhere.
                if (removeWhenDone && v.getParent() == DragLayer.this) {
                    removeView(v);
                }
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
        dropAnim.start();
    }

    /**
     * Carries the drag view onto child: child is hidden until the drag view, whose screen position
     * yDelta turns into layer coordinates, has reached pos; then child shows and the drag view goes.
     */
    public void animateViewIntoPosition(final DragView view, final View child, int[] pos,
            TimeInterpolator motionInterpolator, TimeInterpolator alphaInterpolator,
            final Runnable onCompleteRunnable, float finalScale, int yDelta) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Screen position plus yDelta gives layer coordinates; the controller passes −yOffset.
        Rect from = new Rect(loc[0], loc[1] + yDelta, loc[0] + view.getWidth(), loc[1] + yDelta + view.getHeight());
        // The view keeps its size; only its corner moves to pos.
        Rect to = new Rect(pos[0], pos[1], pos[0] + view.getWidth(), pos[1] + view.getHeight());
        if (child != null) {
            // The child stays hidden until the carried view lands, so the item doesn't appear
            // twice.
            child.setVisibility(INVISIBLE);
        }
        // Full alpha, default duration, and the drag view is removed from the layer at the end.
        animateView(view, from, to, 1f, finalScale, -1, motionInterpolator, alphaInterpolator, new Runnable() {
            @Override
            public void run() {
                if (child != null) {
                    child.setVisibility(VISIBLE);
                }
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        }, true);
    }

    /** Moves v from where it is to pos, scaling it to finalScale, then runs onComplete. */
    public void animateViewToPosition(View v, int[] pos, Runnable onComplete, float finalScale) {
        Rect from = new Rect();
        // The start rectangle is taken in layer coordinates, and the view keeps its size on the
        // way.
        getDescendantRect(v, from);
        Rect to = new Rect(pos[0], pos[1], pos[0] + from.width(), pos[1] + from.height());
        // removeWhenDone is false: the view stays in the layer after it arrives.
        animateView(v, from, to, 1f, finalScale, -1, null, null, onComplete, false);
    }
}
