/*
 * Tests UpdateManager's checks against an UpdateStub serving stubs/data/update, whose release is
 * named 1.1. checkUpdate(1) is the check made by hand. The Wi-Fi check is reached through
 * BusinessIntentService's sync intent, or by calling checkUpdate(0) on a thread of the test's own.
 * Results come from work outside the test thread, so each step polls with waitFor before
 * asserting. Both tests reset the UpdateManager and BusinessManager singletons, so the manager
 * reads the update_url written here. Notification 100001 is the update notice, and 100002 appears
 * once the download has ended.
 */
package com.baidu.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.baidu.launcher.BackgroundTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.launcher.BackgroundTestSupport;
import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.service.BusinessIntentService;
import com.baidu.launcher.stubs.UpdateStub;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /** A check by hand shows the dialog for a newer version, "newest" otherwise; the Wi-Fi check keeps the snooze and downloads. */
    @Test
    public void checksByHandAndOnWifiWithSnooze() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundTestSupport.resetSingletons(UpdateManager.class, BusinessManager.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UpdateStub stub = UpdateStub.start(new File("stubs/data/update"));
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("update_url", stub.baseUrl()).commit();
            UpdateManager manager = UpdateManager.getInstance(app);

            manager.checkUpdate(1);
            // The newer-version dialog is shown from background work, so waitFor polls until a
            // latest dialog exists and is showing. Its text must contain 1.1.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(BackgroundTestSupport.text(dialog.getWindow().getDecorView()).contains("1.1"));
            dialog.dismiss();

            // Raising the installed package to code 2, name 1.1 makes the app as new as the stub's
            // release. The same hand check then only toasts toast_update, and assertSame shows
            // that no new dialog replaced the dismissed one. Code 1 and name 1.0 are restored
            // afterwards so the Wi-Fi checks below find an update.
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.versionCode = 2;
            info.versionName = "1.1";
            manager.checkUpdate(1);
            String latest = app.getString(R.string.toast_update);
            waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
            assertSame(dialog, ShadowDialog.getLatestDialog());
            info.versionCode = 1;
            info.versionName = "1.0";

            // An active, connected Wi-Fi network is set, because the sync's check is the Wi-Fi
            // one.
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent sync = new Intent(app, BusinessIntentService.class).putExtra("type", "sync");
            // A snooze stamped now must keep the sync from posting notice 100001.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putLong("cancel_update_time", System.currentTimeMillis()).commit();
            Robolectric.buildIntentService(BusinessIntentService.class, sync).create().handleIntent();
            // The wait is a fixed 300 ms, since the expected result is that nothing happens and
            // there is nothing to poll for.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(nm).getNotification(100001));

            // Moving the snooze 13 hours back, 13 * 3600 * 1000 = 46,800,000 ms, lets the sync
            // post the notice. This shows only that the snooze ends somewhere within those 13
            // hours.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putLong("cancel_update_time", System.currentTimeMillis() - 13 * 3600 * 1000L).commit();
            Robolectric.buildIntentService(BusinessIntentService.class, sync).create().handleIntent();
            waitFor(() -> shadowOf(nm).getNotification(100001) != null);
            assertEquals(app.getString(R.string.auto_check_update),
                    shadowOf(nm).getNotification(100001).tickerText.toString());
            // the notice's download ends here, not in a later test
            waitFor(() -> shadowOf(nm).getNotification(100002) != null);
            // getInstance returns the same reset singleton, whose isUpdating must be false once
            // notification 100002 exists.
            assertFalse(UpdateManager.getInstance(app).isUpdating);
        } finally {
            stub.stop();
        }
    }

    /**
     * The Wi-Fi check, made by a service thread that then ends, posts the update notice; touching it opens the
     * dialog, whose "Update now" downloads the APK with progress (a check meanwhile waits) and offers the installer.
     */
    @Test
    public void noticeOpensDialogAndUpdateNowDownloadsWithProgressToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundTestSupport.resetSingletons(UpdateManager.class, BusinessManager.class);
        UpdateStub stub = UpdateStub.start(new File("stubs/data/update"));
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("update_url", stub.baseUrl()).commit();
            // hasNewUpdate is static and may still be true from an earlier test, so it is cleared
            // to show that this check sets it.
            LauncherConfig.hasNewUpdate = false;
            // The check runs on a thread of its own with a Looper prepared, as a service thread
            // would have. join waits only for that thread, so the notice is still polled
            // afterwards.
            Thread service = new Thread(() -> {
                Looper.prepare();
                UpdateManager.getInstance(app).checkUpdate(0);
            });
            service.start();
            service.join();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> shadowOf(nm).getNotification(100001) != null);
            assertTrue(LauncherConfig.hasNewUpdate);

            // A launcher activity is started before the notice's PendingIntent is sent, as a tap
            // would send it.
            LauncherTest.start();
            shadowOf(nm).getNotification(100001).contentIntent.send();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // android.R.id.button1 is the dialog's positive button, "Update now" in the test's own
            // description.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            // The test waits for any notification whose EXTRA_PROGRESS is above 0, which proves
            // the download is running before the second check is made.
            waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> n.extras.getInt(Notification.EXTRA_PROGRESS) > 0));
            UpdateManager manager = UpdateManager.getInstance(app);
            // A hand check made during the download must only toast new_version_updateing. The
            // toast is read at once, so it is shown before checkUpdate returns.
            manager.checkUpdate(1);
            assertEquals(app.getString(R.string.new_version_updateing), ShadowToast.getTextOfLatestToast());

            waitFor(() -> shadowOf(nm).getNotification(100002) != null);
            assertFalse(manager.isUpdating);
            // The installer intent is saved inside notification 100002's PendingIntent. The file
            // it points at must match the stub's launcher-1.1.apk in length.
            Intent install = shadowOf(shadowOf(nm).getNotification(100002).contentIntent).getSavedIntent();
            assertEquals(new File("stubs/data/update/apk/launcher-1.1.apk").length(), new File(install.getData().getPath()).length());
        } finally {
            stub.stop();
        }
    }
}
