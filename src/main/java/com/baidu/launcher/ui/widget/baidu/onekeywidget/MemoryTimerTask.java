/*
 * Runs on its own thread and sends message 0 to the handler once per period. It stops when
 * OptimizationUpdateService.stopped becomes true or the thread is interrupted.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

/**
 * Ticks the handler once a period until the service stops it (OptimizationUpdateService.stopped
 * set).
 */
class MemoryTimerTask implements Runnable {
    private final android.os.Handler handler;
    private long period;

    MemoryTimerTask(android.os.Handler handler) {
        this.handler = handler;
    }

    void setPeriod(long period) {
        this.period = period;
    }

    @Override
    public void run() {
        // The static flag is checked only between sleeps, so stopping can take up to one period.
        while (!OptimizationUpdateService.stopped) {
            handler.sendEmptyMessage(0);
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once.
                return;
            }
        }
    }
}
