package com.baidu.launcher.thememanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.util.ThemeQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    /** T2: applying a local theme sets its wallpaper and sends theme.changed. */
    @Test
    public void applySetsWallpaperAndSendsThemeChanged() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        int id = ThemeQuery.addTheme(app, ThemeTestSupport.installTheme("ocean.bdt"), 3);
        final ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent().putExtra("_id", id)).setup().get();
        ThemeTestSupport.waitFor(() -> activity.detailFragment != null && activity.detailFragment.getView() != null);
        assertEquals(2, activity.items.size());
        activity.findViewById(R.id.apply).performClick();
        ThemeTestSupport.waitFor(activity::isFinishing);
        boolean sent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.baidu.launcher.theme.changed".equals(i.getAction());
        }
        assertTrue(sent);
        assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
    }
}
