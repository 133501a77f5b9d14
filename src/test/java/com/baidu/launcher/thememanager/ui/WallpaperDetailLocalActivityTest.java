/*
 * Checks the local wallpaper detail screen: applying a built-in wallpaper must leave a bitmap in
 * WallpaperManager. The test also checks that this screen and BaiduWallpaperActivity return false
 * from onKeyDown for a volume key, leaving the key unconsumed.
 */
package com.baidu.launcher.thememanager.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.baidu.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailLocalActivityTest {

    /** Applying a built-in wallpaper sets it through the WallpaperManager. */
    @Test
    public void applySetsWallpaper() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final WallpaperDetailLocalActivity activity = Robolectric.buildActivity(WallpaperDetailLocalActivity.class,
                new Intent().putExtra("currentItem", "wallpapers/default_wallpaper.png")).setup().get();
        // The adapter is set after background loading, and the button is only clicked once it
        // exists.
        ThemeTestSupport.waitFor(() -> activity.adapter != null);
        activity.findViewById(R.id.setWallpaperBtn).performClick();
        final WallpaperManager wm = WallpaperManager.getInstance(activity);
        // The button is expected to be re-enabled only after the wallpaper has been set, so
        // waiting for it comes before checking the bitmap.
        ThemeTestSupport.waitFor(() -> activity.applyButton.isEnabled());
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /** The wallpaper screens leave keys other than back (volume) to the default handling. */
    @Test
    public void otherKeysReachDefaultHandling() {
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // onKeyDown returning false means the key was not consumed and falls through to default
        // handling.
        assertFalse(Robolectric.buildActivity(WallpaperDetailLocalActivity.class,
                new Intent().putExtra("currentItem", "wallpapers/default_wallpaper.png")).setup().get()
                .onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume));
        assertFalse(Robolectric.buildActivity(BaiduWallpaperActivity.class).setup().get()
                .onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume));
    }
}
