/*
 * Checks the download task manager against UpdateStub's HTTP server. One download is run to
 * completion, and its broadcasts and output file are checked. A second, notified download is then
 * cancelled from the DownloadAlert that its notification opens. The download runs off the test
 * thread, so each check first polls with BackgroundTestSupport.waitFor until last finds the
 * broadcast it needs. The stub is stopped in finally even when an assertion fails.
 */
package com.baidu.launcher.download.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.launcher.stubs.UpdateStub;
import com.baidu.launcher.ui.common.DownloadAlert;
import com.baidu.launcher.BackgroundTestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    /**
     * Returns null when nothing matches yet, so callers poll with waitFor before dereferencing the
     * result. A broadcast without extra_id reads as -1 and so matches only a requested id of -1.
     */
    private static Intent last(Application app, String action, long id) {
        // by index, newest first: the download thread may add broadcasts meanwhile
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int k = sent.size() - 1; k >= 0; k--) {
            Intent i = sent.get(k);
            if (action.equals(i.getAction()) && i.getLongExtra("extra_id", -1) == id) {
                return i;
            }
        }
        return null;
    }

    /** A download broadcasts its progress and completion; touching a visible one's notice opens its alert, whose cancel stops it. */
    @Test
    public void reportsProgressAndCompletionAndCancels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateStub stub = UpdateStub.start(new File("stubs/data/update"));
        try {
            String url = stub.baseUrl() + "/apk/launcher-1.1.apk";
            File done = new File(app.getCacheDir(), "done.apk");
            // The returned id keys every later lookup: broadcasts by extra_id and, further down,
            // the notification.
            long id = DownloadTaskManager.getInstance().addDownloadTask(app, url, done.getPath(), "Launcher");
            BackgroundTestSupport.waitFor(() -> last(app, "com.baidu.launcher.download_completed", id) != null);
            // Success is extra_result 0, and the default of 1 makes a missing extra fail the
            // check.
            assertEquals(0, last(app, "com.baidu.launcher.download_completed", id).getIntExtra("extra_result", 1));
            // The newest progress broadcast must report the source file's full byte length as both
            // current and total, so the last report is complete rather than partial.
            Intent progress = last(app, "com.baidu.launcher.download_progress", id);
            long size = new File("stubs/data/update/apk/launcher-1.1.apk").length();
            assertEquals(size, progress.getLongExtra("extra_current", 0));
            assertEquals(size, progress.getLongExtra("extra_total", 0));
            assertEquals(size, done.length());

            // Opening an alert for an already finished id must not throw; it is finished at once.
            Robolectric.buildActivity(DownloadAlert.class, new Intent().putExtra("extra_id", id)).setup().get().finish();
            File cancelled = new File(app.getCacheDir(), "cancelled.apk");
            // The longer overload is used here; with these arguments the test expects a
            // notification posted under the task id.
            long cancelledId = DownloadTaskManager.getInstance().addDownloadTask(app, url, cancelled.getPath(), "application",
                    "Launcher", "", true, false, -1);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifications are looked up by the task id narrowed to int.
            BackgroundTestSupport.waitFor(() -> shadowOf(nm).getNotification((int) cancelledId) != null);
            // Sending the content intent only records the started activity under Robolectric, so
            // the alert is built explicitly from that recorded intent.
            shadowOf(nm).getNotification((int) cancelledId).contentIntent.send();
            Intent touched = shadowOf(app).getNextStartedActivity();
            assertEquals(DownloadAlert.class.getName(), touched.getComponent().getClassName());
            DownloadAlert alert = Robolectric.buildActivity(DownloadAlert.class, touched).setup().get();
            // android.R.id.button2 is the dialog's negative button; clicking it is the cancel
            // under test.
            alert.getWindow().getDecorView().findViewById(android.R.id.button2).performClick();
            BackgroundTestSupport.waitFor(() -> last(app, "com.baidu.launcher.download_completed", cancelledId) != null);
            // A cancelled task still broadcasts completion, but with extra_result 1, and its
            // partial file must be gone.
            assertEquals(1, last(app, "com.baidu.launcher.download_completed", cancelledId).getIntExtra("extra_result", 0));
            assertFalse(cancelled.exists());
            assertTrue(alert.isFinishing());
        } finally {
            stub.stop();
        }
    }
}
