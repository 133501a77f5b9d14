/*
 * A background service that samples memory through MemoryManager and broadcasts the free and used
 * figures to the widgets. onStartCommand starts a thread running a MemoryTimerTask with handler
 * and a 5000 ms period. broadcastMemory sends one UPDATE_WIDGET intent tagged ID 2 and another
 * tagged ID 3, both with the same bundle. onCreate activates the manager and registers a receiver
 * for screen on and off. onDestroy raises the stopped flag, deactivates the manager and
 * unregisters the receiver.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.launcher.config.DebugLog;

public class OptimizationUpdateService extends Service {

	/**
	 * The previous sample; broadcastMemory compares the new reading against these values.
	 */
	private int lastFreeSize = 50;
	private int lastUsedSize = 50;
	private MemoryTimerTask timerTask;
	private Thread timerThread;

	private MemoryManager memoryManager;

	/**
	 * Static, so every instance shares one value: restartTimer clears it and stopRunning sets it.
	 */
	static boolean stopped;

	public Handler handler = new UpdateHandler(this);

	final void restartTimer() {
		DebugLog.traceEnter();
		stopped = false;

		// A thread is created only if none exists or the last one has ended, so repeated start
		// commands do not run two timers.
		if (timerThread == null || timerThread.isAlive() == false) {
			DebugLog.debug("OptimizationUpdateService", "restart mTimerThread");
			try {
				// The task is created once and reused by later threads.
				if (timerTask == null) {
					timerTask = new MemoryTimerTask(handler);
					timerTask.setPeriod(5000L);
				}
				timerThread = new Thread(timerTask);
				timerThread.start();
			} catch (Exception ex) {
				// The failure is only logged, and the service keeps running without a timer
				// thread.
				DebugLog.error("OptimizationUpdateService", "restart thread failed..." + ex.toString());
			}
		}

		DebugLog.traceExit();
	}

	final synchronized void stopRunning() {
		stopped = true;
	}

	final void broadcastMemory() {

		int prevFree = lastFreeSize;
		int prevUsed = lastUsedSize;

		int totalSize = (int) memoryManager.getTotalMemory();

		lastFreeSize = (int) memoryManager.getFreeMemory();
		lastUsedSize = totalSize - lastFreeSize;

		// Broadcasts only when both values changed. With a fixed total, any change in free also
		// changes used; for example, a move from 400 to 380 free sends an update.
		if (prevFree != lastFreeSize && prevUsed != lastUsedSize) {

			Bundle bundle = new Bundle();
			bundle.putInt("com.baidu.launcher.memoryFreeSize", lastFreeSize);
			bundle.putInt("com.baidu.launcher.memoryUsedSize", lastUsedSize);

			Intent i = new Intent("com.baidu.launcher.action.UPDATE_WIDGET");
			i.putExtra("com.baidu.launcher.memoryInfo", bundle);
			i.putExtra("ID", 2);
			sendBroadcast(i);
			// A second intent with the same bundle, differing only in its ID extra.
			i = new Intent("com.baidu.launcher.action.UPDATE_WIDGET");
			i.putExtra("com.baidu.launcher.memoryInfo", bundle);
			i.putExtra("ID", 3);
			sendBroadcast(i);
		}
	}

	private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		memoryManager = MemoryManager.getInstance(getApplicationContext());
		memoryManager.setActive(true);

		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);

		registerReceiver(screenReceiver, screenFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.traceEnter();

		stopRunning();
		memoryManager.setActive(false);

		unregisterReceiver(screenReceiver);

		DebugLog.traceExit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.debug("OptimizationUpdateService", "on start,intent = " + intent);

		restartTimer();

		// The system recreates the service after it is killed and may call this again with a null
		// intent, which the log line above handles.
		return START_STICKY;
	}

}
