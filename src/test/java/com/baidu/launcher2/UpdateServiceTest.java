/*
 * Tests the update path of the settings screen in this package, which is LauncherPreference with
 * UpdateService, against UpdateStub. Clicking the update preference checks the host, and the
 * dialog that follows must name 1.1. Its negative button starts the download, and the installer is
 * then started for the file written to external storage. Here update_url holds the full check
 * path, not just the stub's base URL.
 */
package com.baidu.launcher2;

import static com.baidu.launcher.BackgroundTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.baidu.launcher.BackgroundTestSupport;
import com.baidu.launcher.stubs.UpdateStub;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /** The other version's settings screen checks the update host, downloads the newest release and opens the installer. */
    @Test
    public void updateCheckDownloadsAndOpensInstaller() throws Exception {
        UpdateStub stub = UpdateStub.start(new File("stubs/data/update"));
        try {
            // The reset makes UpdateService read this test's update_url instead of state kept from
            // an earlier application.
            BackgroundTestSupport.resetSingletons(UpdateService.class);
            Application app = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("update_url", stub.baseUrl() + "/launcher/checkupdate").commit();
            // the stub's packages are placeholders: the package manager is told what the download holds
            File target = new File(Environment.getExternalStorageDirectory(), "baidulauncher/baidulauncher.apk");
            // Only packageName is filled, with this app's own name, for the archive at the
            // download path.
            PackageInfo archive = new PackageInfo();
            archive.packageName = app.getPackageName();
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(target.getPath(), archive);

            LauncherPreference screen = Robolectric.buildActivity(LauncherPreference.class).setup().get();
            // onPreferenceClick is called directly with the "update" preference, not through a
            // view.
            screen.onPreferenceClick(screen.findPreference("update"));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
            // In this dialog the negative button is the one that starts the download.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            // peekNextStartedActivity polls without consuming, so getNextStartedActivity then
            // returns the intent that was waited for.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The installer must view the download path with the APK MIME type, and the file there
            // must equal the stub's launcher-1.1.apk byte for byte.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(target.getPath(), install.getData().getPath());
            assertArrayEquals(Files.readAllBytes(new File("stubs/data/update/apk/launcher-1.1.apk").toPath()),
                    Files.readAllBytes(target.toPath()));
        } finally {
            stub.stop();
        }
    }
}
