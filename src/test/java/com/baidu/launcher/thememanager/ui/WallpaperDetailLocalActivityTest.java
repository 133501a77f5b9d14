package com.baidu.launcher.thememanager.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;

import com.baidu.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailLocalActivityTest {

    /** T5: applying a built-in wallpaper sets it through the WallpaperManager. */
    @Test
    public void applySetsWallpaper() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final WallpaperDetailLocalActivity activity = Robolectric.buildActivity(WallpaperDetailLocalActivity.class,
                new Intent().putExtra("currentItem", "wallpapers/default_wallpaper.png")).setup().get();
        ThemeTestSupport.waitFor(() -> activity.adapter != null);
        activity.findViewById(R.id.setWallpaperBtn).performClick();
        final WallpaperManager wm = WallpaperManager.getInstance(activity);
        ThemeTestSupport.waitFor(() -> activity.applyButton.isEnabled());
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
