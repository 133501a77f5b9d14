/*
 * The timer is its own Runnable, posted to a Handler on the main looper, so removeCallbacks(this)
 * cancels exactly its own pending run and nothing else.
 */
package com.baidu.launcher.ui.anim;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one task on the main thread after a delay. Scheduling again replaces the pending run;
 * isPending is true from schedule until the task has run or is cancelled.
 */
public class DelayedTimer implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private boolean pending;

    public void setTask(Runnable task) {
        this.task = task;
    }

    public void schedule(long delayMillis) {
        // Removing first keeps at most one run queued, so repeated schedule calls move the run
        // later instead of running it twice.
        handler.removeCallbacks(this);
        pending = true;
        handler.postDelayed(this, delayMillis);
    }

    public void cancel() {
        handler.removeCallbacks(this);
        pending = false;
    }

    public boolean isPending() {
        return pending;
    }

    @Override
    public void run() {
        // The flag is cleared before the task runs, so a task that calls schedule again leaves the
        // timer pending.
        pending = false;
        if (task != null) {
            task.run();
        }
    }
}
