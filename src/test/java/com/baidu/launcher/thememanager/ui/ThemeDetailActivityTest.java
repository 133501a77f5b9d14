/*
 * Applies a local theme from ThemeDetailActivity while a Launcher is running. The wallpaper must
 * be set, and the launcher's dock background must become a bitmap whose top-left pixel has the
 * expected color.
 */
package com.baidu.launcher.thememanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.thememanager.util.ThemeQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Native graphics decode real bitmaps, so getPixel returns actual image data instead of a blank
 * value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeDetailActivityTest {

    /** Applying a local theme sets its wallpaper, and the running launcher's dock takes the theme's background. */
    @Test
    public void applySetsWallpaperAndDock() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is started before the apply so that its dock exists to take the new
        // background.
        Launcher launcher = LauncherTest.start();
        int id = ThemeQuery.addTheme(app, ThemeTestSupport.installTheme("ocean.bdt"), 3);
        final ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent().putExtra("_id", id)).setup().get();
        // Both the fragment and its view are built asynchronously; && keeps getView from being
        // called on a null fragment.
        ThemeTestSupport.waitFor(() -> activity.detailFragment != null && activity.detailFragment.getView() != null);
        // The installed theme yields two items.
        assertEquals(2, activity.items.size());
        LauncherTest.tap(activity, activity.findViewById(R.id.apply));
        ThemeTestSupport.waitFor(activity::isFinishing);
        BitmapDrawable dock = (BitmapDrawable) launcher.findViewById(R.id.dockbar).getBackground();
        // An exact ARGB comparison of one pixel shows the dock uses the theme's image.
        assertEquals(0xff1070a0, dock.getBitmap().getPixel(0, 0));
        assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
    }
}
