/*
 * Checks that the app list in AppsDataManager follows the package manager. Apps are registered in
 * the Robolectric shadow package manager, and install and remove broadcasts are sent by hand.
 * AppsDataManager works on a looper thread named apps-data-manager, so settle drains the main
 * looper first and then that thread's looper.
 */
package com.baidu.launcher.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.data.model.AppInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppsDataManagerTest {

    private static void install(PackageManager pm, String pkg) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        // A MAIN/LAUNCHER filter makes the activity match a launcher query.
        shadowOf(pm).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(cn, filter);
    }

    /** Lets the main thread deliver broadcasts, then the data worker run its tasks. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // All loopers are scanned because the worker's looper can be found only by its thread
        // name.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The name is compared as a fixed string, so a renamed worker thread would silently go
            // un-idled.
            if ("apps-data-manager".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    private static List<String> packages(AppsDataManager data) {
        List<String> result = new ArrayList<String>();
        for (AppInfo2 app : data.getApps()) {
            // Only com.example. packages are kept, so other apps on the list don't affect the
            // comparison.
            if (app.packageName.startsWith("com.example.")) {
                result.add(app.packageName);
            }
        }
        // Sorted so the check does not depend on list order.
        Collections.sort(result);
        return result;
    }

    /** The installed apps are listed; an install or removal broadcast changes the list. */
    @Test
    public void listsInstalledAppsAndFollowsPackageBroadcasts() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        PackageManager pm = launcher.getPackageManager();
        install(pm, "com.example.alpha");
        // alpha is registered before the manager is first fetched here.
        AppsDataManager data = AppsDataManager.getInstance(launcher);
        settle();
        // reset runs after the settle, and the list is read at once without another settle.
        data.reset();
        assertEquals(List.of("com.example.alpha"), packages(data));

        install(pm, "com.example.beta");
        // The data URI has the form package:name, as the platform's package broadcasts carry.
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.beta")));
        settle();
        assertEquals(List.of("com.example.alpha", "com.example.beta"), packages(data));

        // The package is removed before the broadcast, so a new scan no longer finds it.
        shadowOf(pm).removePackage("com.example.alpha");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha")));
        settle();
        assertEquals(List.of("com.example.beta"), packages(data));
    }
}
