/*
 * Exercises the business sync path. First, a business alarm broadcast with no alarm set fetches
 * the strategy from BusinessStub and schedules a daily alarm. Then that alarm's PendingIntent
 * fires with the last sync one interval old, and the second sync must add recommended apps and
 * folders to AppsDataManager and to the open drawer. Robolectric records started services without
 * running them, so runStartedService takes each recorded intent and runs BusinessIntentService on
 * it synchronously.
 */
package com.baidu.launcher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.baidu.launcher.BackgroundTestSupport;
import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.business.item.RecommendAppItem;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.ItemInfo;
import com.baidu.launcher.stubs.BusinessStub;
import com.baidu.launcher.ui.homeview.DockBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class BusinessIntentServiceTest {

    /** Runs the business service for the intent that a broadcast started (the Launcher's launcherinit aside). */
    private static void runStartedService(Application app) {
        // Idling first lets the broadcast receiver run and record its startService call.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Intents with type launcherinit are skipped so the business intent is the one handled.
        while ("launcherinit".equals(started.getStringExtra("type"))) {
            started = shadowOf(app).getNextStartedService();
        }
        // handleIntent runs onHandleIntent on the test thread, so the sync is done when this
        // returns.
        Robolectric.buildIntentService(BusinessIntentService.class, started).create().handleIntent();
    }

    /**
     * The sync alarm's broadcast with no alarm set fetches the strategy and leaves a daily alarm; when that alarm
     * fires a day later, its sync puts the recommended apps and folders into the data and the open drawer.
     */
    @Test
    public void syncFromItsAlarmPutsRecommendedAppsAndFoldersIntoTheDataAndTheDrawer() throws Exception {
        // Resetting both singletons keeps strategy and item data from earlier tests out of this
        // one.
        BackgroundTestSupport.resetSingletons(BusinessManager.class, AppsDataManager.class);
        Application app = RuntimeEnvironment.getApplication();
        BusinessStub stub = BusinessStub.start(new File("stubs/data/business"));
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("business_url", stub.baseUrl()).commit();
            // Setting the package limits delivery to this app's own receivers.
            app.sendBroadcast(new Intent("com.baidu.launcher.alarm.business").setPackage(app.getPackageName()));
            runStartedService(app);
            BusinessManager business = BusinessManager.getInstance(app);
            // Strategy id 2 comes from the stub's data directory.
            assertEquals(2, business.getStrategyId(app));
            ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            // The first sync must leave a repeating alarm whose interval is exactly one day.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

            Launcher launcher = LauncherTest.start();
            DockBar dock = launcher.findViewById(R.id.dockbar);
            // Clicking the dock's last item is how the test opens the drawer checked below.
            dock.items.get(dock.items.size() - 1).performClick();
            View drawer = launcher.findViewById(R.id.all_apps_view);
            // A day later: the last sync is one interval old when the alarm fires.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putLong("business_sync_time", System.currentTimeMillis() - alarm.interval).commit();
            // Firing the alarm's operation repeats the broadcast-to-service path, and
            // runStartedService then runs the second sync.
            alarm.operation.send();
            runStartedService(app);
            // The drawer is refreshed asynchronously, so the test waits for Notes and then checks
            // Games.
            BackgroundTestSupport.waitFor(() -> BackgroundTestSupport.text(drawer).contains("Notes\n"));
            assertTrue(BackgroundTestSupport.text(drawer).contains("Games\n"));

            // Folder children are listed as folder/child, so the sorted list shows both the
            // top-level items and what each folder holds.
            List<String> names = new ArrayList<String>();
            for (ItemInfo item : AppsDataManager.getInstance(app).getDesktopItems()) {
                names.add(item.title.toString());
                if (item instanceof FolderInfo) {
                    for (AppInfo2 child : ((FolderInfo) item).getContents()) {
                        names.add(item.title + "/" + child.title);
                    }
                }
            }
            // Natural ordering makes the check independent of item order; Games, Cards, Chess and
            // Notes give [Games, Games/Cards, Games/Chess, Notes].
            names.sort(null);
            assertEquals("[Games, Games/Cards, Games/Chess, Notes]", names.toString());
            // The first recommended app from the strategy must be App Store.
            assertEquals("App Store", ((RecommendAppItem) business.getApps().get(0)).getName());
        } finally {
            stub.stop();
        }
    }
}
