package com.baidu.launcher.service;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.launcher.business.b;
import com.baidu.launcher.business.d;
import com.baidu.launcher.business.j;
import com.baidu.launcher.c.a;
import com.baidu.launcher.d.aa;
import com.baidu.launcher.d.ah;
import com.baidu.launcher.update.UpdateManager;

import java.util.ArrayList;

/**
 * IntentService handles intents one at a time on a worker thread, so every sync call here blocks
 * that thread.
 */
public class BusinessSyncIntentService extends IntentService {

	private static String TAG = BusinessSyncIntentService.class.getSimpleName();

	public BusinessSyncIntentService() {
		super(TAG);
	}

	public BusinessSyncIntentService(String name) {
		super(name);
	}

	/**
	 * For each id, sync.a always runs and sync.b runs only when ah.n is true. applyBusiness runs
	 * once, after all ids.
	 */
	private void syncAll() {
		d sync = new d(getApplicationContext());
		if (sync.d()) {
			sync.a();
		}

		b m = new b();
		ArrayList<Long> list = m.c(getApplicationContext());
		for (long i : list) {
			sync.a(i);
			if (ah.n(getApplicationContext())) {
				sync.b(i);
			}
		}
		applyBusiness();
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		// A missing or unknown type does nothing. "timechange" is matched but also does nothing.
		String type = arg0.getStringExtra("type");
		handleSyncType(type);
	}

	private void handleSyncType(String type) {
		if ("sync".equals(type)) {
			// 升级功能初始化
			if (ah.n(getApplicationContext())) {
				UpdateManager.a(getApplicationContext()).b(0);
			}

			resyncOnSync();
		} else if ("connect".equals(type)) {
			if (ah.m(getApplicationContext())) {
				// With nothing pending it connects; otherwise it runs the full sync.
				if (!hasBusinessPending()) {
					connectBusiness();
				} else {
					syncAll();
				}

				// 升级功能初始化
				if (ah.n(getApplicationContext())) {
					UpdateManager.a(getApplicationContext()).b(0);
					if (!aa.f) {
						a i = new a();
						i.a(getApplicationContext());
					}
				}
			}
		} else if ("timechange".equals(type)) {
		}

	}

	private void applyBusiness() {
		new j(getApplicationContext()).b();
	}

	private void connectBusiness() {
		new j(getApplicationContext()).c();
	}

	private boolean hasBusinessPending() {
		return new j(getApplicationContext()).f();
	}

	/**
	 * When ah.m is false, only sync.b runs.
	 */
	private void resyncOnSync() {
		d sync = new d(getApplicationContext());
		if (ah.m(getApplicationContext())) {
			if (hasBusinessPending()) {
				if (sync.d()) {
					sync.a();
				}
			} else {
				connectBusiness();
				sync.b();
			}
		} else {
			sync.b();
		}
	}

}
