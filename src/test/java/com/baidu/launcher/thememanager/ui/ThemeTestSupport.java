/*
 * Shared setup for the theme-screen tests. startStore mounts external storage, starts
 * ThemeStoreStub on DATA and stores its base URL under theme_store_url. It must run before any
 * screen that reads that URL is built. installTheme copies a theme file into StorageUtil's base
 * directory. waitFor polls a condition while running main-looper tasks, because the screens finish
 * their work on background threads.
 */
package com.baidu.launcher.thememanager.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.launcher.stubs.ThemeStoreStub;
import com.baidu.launcher.thememanager.util.StorageUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Store stub, mounted storage, theme files and waiting for the screens' background work. */
final class ThemeTestSupport {
    /**
     * A relative path, resolved against the test process's working directory.
     */
    static final File DATA = new File("stubs/data/themestore");

    static ThemeStoreStub startStore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ThemeStoreStub stub = ThemeStoreStub.start(DATA);
        // commit is synchronous, so activities built right after see the store URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("theme_store_url", stub.baseUrl()).commit();
        return stub;
    }

    /** Copies the store's theme file name into the theme folder; returns its path. */
    static String installTheme(String name) throws Exception {
        File dest = new File(StorageUtil.getBaseDir(), name);
        dest.getParentFile().mkdirs();
        // REPLACE_EXISTING lets several tests install the same theme in one run without an
        // exception.
        Files.copy(new File(DATA, "themes/" + name).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return dest.getPath();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper before each check so that callbacks
     * posted from background threads run, and sleeps 20 ms between rounds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that turns true on
            // the last round still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
