/*
 * Interpolator that divides a perspective curve by its value at input 1, so it returns 0 at 0 and
 * exactly 1 at 1.
 */
package com.baidu.launcher.ui.homeview;

import android.view.animation.Interpolator;

/**
 * Depth curve for pages moving away: input 0..1 maps to 0..1, rising fast at first as a page
 * seen from a focal length recedes. With focal length 0.5, input 0.5 gives 0.75.
 */
class PageScrollInterpolator implements Interpolator {
    private final float focalLength;

    PageScrollInterpolator(float focalLength) {
        this.focalLength = focalLength;
    }

    @Override
    public float getInterpolation(float input) {
        // With focal length 0.5, input 0.25 gives (1 - 0.5/0.75) / (1 - 0.5/1.5) = 0.5.
        return (1f - focalLength / (focalLength + input)) / (1f - focalLength / (focalLength + 1f));
    }
}
