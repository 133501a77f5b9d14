/*
 * Checks that LauncherConfig writes its static settings to storage and that load reads them back.
 * The test saves, overwrites the fields with defaults by hand, then loads. Because the fields are
 * static and shared by every test in the JVM, an @After puts the defaults back.
 */
package com.baidu.launcher.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherConfigTest {

    /** The settings are static: the next test starts from the defaults again. */
    @After
    public void restoreConfig() {
        // These are the same defaults the test writes before calling load.
        LauncherConfig.screenCount = 5;
        LauncherConfig.homeScreen = 2;
        LauncherConfig.loop = true;
        LauncherConfig.displayMode = 0;
        LauncherConfig.listSortType = 0;
        LauncherConfig.setDoubleClickAction(0, null, null);
    }

    /** Settings and the double-click action saved through LauncherConfig are read back when the process loads them again. */
    @Test
    public void savedSettingsSurviveReload() {
        Context context = RuntimeEnvironment.getApplication();
        LauncherConfig.saveScreenConfig(7, 3, context);
        // loop is saved through putBoolean under the key "loop", not through saveConfig.
        LauncherConfig.putBoolean(context, "loop", false);
        LauncherConfig.displayMode = 3;
        LauncherConfig.listSortType = 4;
        // saveConfig writes the current static fields, so displayMode and listSortType are set
        // first.
        LauncherConfig.saveConfig(context);
        Intent mail = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("org.example.mail", "org.example.mail.Inbox"));
        LauncherConfig.setDoubleClickAction(1, mail, "Mail");

        // Setting the fields to other values first proves that the checks below see what load
        // read, not leftovers.
        LauncherConfig.screenCount = 5;
        LauncherConfig.homeScreen = 2;
        LauncherConfig.loop = true;
        LauncherConfig.displayMode = 0;
        LauncherConfig.listSortType = 0;
        LauncherConfig.load(context);

        assertEquals(7, LauncherConfig.screenCount);
        assertEquals(3, LauncherConfig.homeScreen);
        assertFalse(LauncherConfig.loop);
        assertEquals(3, LauncherConfig.displayMode);
        assertEquals(4, LauncherConfig.listSortType);
        assertEquals(1, LauncherConfig.getDoubleClickType());
        assertEquals("Mail", LauncherConfig.getDoubleClickName());
    }
}
