/*
 * Draws a horizontal line through its middle and places its one child, the image_indicator view,
 * as a thumb across that line. UpdateIndicatorPosition computes the thumb rectangle from the
 * scroll fraction and page count, and onLayout applies it. Flash, show and hide fade the thumb
 * through one shared animator, and snapToScreen passes a page index to the click listener.
 */
package com.baidu.launcher2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.launcher.R;

public class AllAppsIndicator extends FrameLayout {

    public interface OnIndicatorClickListener {
        void onIndicatorClick(int pos);
    }

    /**
     * Filled by UpdateIndicatorPosition and applied in onLayout; left empty when there is one page
     * or none.
     */
    private Rect indicatorPosition = new Rect();
    private View indicator;

    private static final int MIN_INDICATOR_WIDTH = 10;

    public AllAppsIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
      

    }

    public AllAppsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public AllAppsIndicator(Context context) {
        super(context);
    }

    private OnIndicatorClickListener mListener;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every method below dereferences this child, so the inflated layout must contain it.
        indicator = findViewById(R.id.image_indicator);
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        mListener = listener;
    }

    void snapToScreen(int which) {

        if (mListener != null) {
            mListener.onIndicatorClick(which);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A new Paint is built on each draw; drawing the line before super.draw keeps the children
        // on top of it.
        Paint paint = new Paint();
        paint.setColor(mContext.getResources().getColor(R.color.indicator_bg_color));
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        canvas.drawLine(0, h / 2, w, h / 2, paint);
        super.draw(canvas);
    }

    void UpdateIndicatorPosition(float percent, int pageNum) {

        if (pageNum <= 1) {
            indicatorPosition.set(0, 0, 0, 0);
        } else {

            int allWidth = getMeasuredWidth();
            // Example: width 300 and 4 pages give a thumb of 75; percent 0.5 gives left = 0.5 *
            // 225 = 112. With 50 pages, 300/50 = 6 is raised to 10.
            int width = Math.max(getMeasuredWidth() / pageNum, MIN_INDICATOR_WIDTH);

            int left = (int) (percent * (allWidth - width));

            indicatorPosition.set(left, 0, left + width, getMeasuredHeight());
        }
        // Requesting layout makes onLayout run and apply the new rectangle.
        indicator.requestLayout();
    }

    private static final int sScrollIndicatorFadeInDuration = 150;
    private static final int sScrollIndicatorFadeOutDuration = 500;
    private static final int sScrollIndicatorFlashDuration = 500;

    Runnable hideScrollingIndicatorRunnable = new Runnable() {

        @Override
        public void run() {
            hideScrollingIndicator(false);
        }
    };

    private ValueAnimator mScrollIndicatorAnimator;

    protected void flashScrollingIndicator(boolean animated) {
        // Dropping the pending hide lets repeated flashes keep the thumb shown; each flash starts
        // a fade-out 500 ms later.
        removeCallbacks(hideScrollingIndicatorRunnable);
        showScrollingIndicator(!animated);
        postDelayed(hideScrollingIndicatorRunnable, sScrollIndicatorFlashDuration);
    }

    protected void showScrollingIndicator(boolean immediately) {
        indicator.setVisibility(View.VISIBLE);
        // Cancelling first stops a running fade-out from fighting the new alpha.
        cancelScrollingIndicatorAnimations();
        if (immediately) {
            indicator.setAlpha(1.0f);
        } else {
            mScrollIndicatorAnimator = ObjectAnimator.ofFloat(indicator, "alpha", 1.0f);
            mScrollIndicatorAnimator.setDuration(sScrollIndicatorFadeInDuration);
            mScrollIndicatorAnimator.start();
        }
    }

    protected void cancelScrollingIndicatorAnimations() {
        if (mScrollIndicatorAnimator != null) {
            mScrollIndicatorAnimator.cancel();
        }
    }

    protected void hideScrollingIndicator(boolean immediately) {
        cancelScrollingIndicatorAnimations();
        if (immediately) {
            indicator.setVisibility(View.INVISIBLE);
            indicator.setAlpha(0.0f);
        } else {
            mScrollIndicatorAnimator = ObjectAnimator.ofFloat(indicator, "alpha", 0.0f);
            mScrollIndicatorAnimator.setDuration(sScrollIndicatorFadeOutDuration);
            mScrollIndicatorAnimator.addListener(new AnimatorListenerAdapter() {
                // onAnimationEnd also fires after a cancel, so this flag keeps a fade interrupted
                // by showScrollingIndicator from hiding the view.
                private boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        indicator.setVisibility(View.INVISIBLE);
                    }
                }
            });
            mScrollIndicatorAnimator.start();
        }
    }



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Only the thumb is placed; when the rectangle is empty it keeps its previous bounds.
        if (indicatorPosition.width() > 0)
            indicator.layout(indicatorPosition.left, indicatorPosition.top,
                    indicatorPosition.right, indicatorPosition.bottom);
    }



}
