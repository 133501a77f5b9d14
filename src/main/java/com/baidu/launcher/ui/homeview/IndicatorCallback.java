package com.baidu.launcher.ui.homeview;

/**
 * Told by the page Indicator when the user taps a dot or slides along the dots.
 */
public interface IndicatorCallback {
    /** A dot was tapped. */
    void onPageSelected(int page);

    /** The finger slides along the dots; position is a fractional page index. */
    void onScroll(float position);

    /** The slide ended nearest to the given page. */
    void onScrollFinished(int page);
}
