/*
 * Adds thin aliases over ValueAnimator. The factory and both range setters all end in
 * setFloatValues, and addEndListener is plain addListener, so that listener also receives start,
 * cancel and repeat callbacks.
 */
package com.baidu.launcher.ui.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * A ValueAnimator over float values, with the range and listener calls the launcher's views use.
 */
public class OvalAnimator extends ValueAnimator {

    public static OvalAnimator ofFloat(float... values) {
        OvalAnimator animator = new OvalAnimator();
        animator.setFloatValues(values);
        return animator;
    }

    /** Animates from start to end as float values. */
    public void setValues(int start, int end) {
        // The ints are widened to floats; for example, setValues(0, 255) animates from 0f to 255f.
        setFloatValues(start, end);
    }

    public void setRange(float start, float end) {
        setFloatValues(start, end);
    }

    public void addEndListener(Animator.AnimatorListener listener) {
        addListener(listener);
    }
}
