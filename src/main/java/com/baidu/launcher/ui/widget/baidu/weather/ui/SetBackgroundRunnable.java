/*
 * A Runnable that stores one resource id and, when run, calls the view's setBGResId with it again.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

/** Sets the motion view's background again once it may have a size. */
class SetBackgroundRunnable implements Runnable {
    private final BrownianMotionView view;
    private final int resId;

    SetBackgroundRunnable(BrownianMotionView view, int resId) {
        this.view = view;
        this.resId = resId;
    }

    @Override
    public void run() {
        view.setBGResId(resId);
    }
}
