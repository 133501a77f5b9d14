/*
 * Covers the online wallpaper flow with the store stub. The list screen loads a category until the
 * static loadState reaches 3, and its items are passed as a parcelable list to the detail screen
 * at index 1. The detail screen's button first downloads the wallpaper to StorageUtil's path and
 * changes its text to apply_wallpaper; a second click applies it. Volume keys must stay unconsumed
 * on both screens.
 */
package com.baidu.launcher.thememanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.KeyEvent;

import com.baidu.launcher.R;
import com.baidu.launcher.stubs.ThemeStoreStub;
import com.baidu.launcher.thememanager.model.WallpaperOnlineItem;
import com.baidu.launcher.thememanager.util.StorageUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListOnlineActivityTest {

    /**
     * Pages of a category come from the store; a wallpaper is downloaded, then applied. Keys other than
     * back (volume) are left to the default handling.
     */
    @Test
    public void listDownloadApply() throws Exception {
        ThemeStoreStub stub = ThemeTestSupport.startStore();
        try {
            final WallpaperListOnlineActivity list = Robolectric.buildActivity(WallpaperListOnlineActivity.class,
                    new Intent().putExtra("currentCategory", "nature")).setup().get();
            // loadState is static, so it is shared by every instance of the screen, and the test
            // uses 3 as its completion signal.
            ThemeTestSupport.waitFor(() -> WallpaperListOnlineActivity.loadState == 3);
            assertEquals(3, list.items.size());
            // The loaded items pass through the intent as a parcelable list, with currentIndex 1
            // selecting the second item.
            Intent intent = new Intent().putExtra("currentIndex", 1).putExtra("currentCategory", "nature")
                    .putParcelableArrayListExtra("currentWallpaperList", list.items);
            final WallpaperDetailOnlineActivity detail = Robolectric.buildActivity(WallpaperDetailOnlineActivity.class,
                    intent).setup().get();
            KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
            assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume));
            assertFalse(detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume));
            // The detail screen's item at index 1 gives the name used for the wallpaper's file
            // path.
            WallpaperOnlineItem item = (WallpaperOnlineItem) detail.wallpapers.get(1);
            final File file = new File(StorageUtil.getWallpaperPath(item.getName()));
            detail.downloadButton.performClick();
            // The wait needs both the file on disk and the button text changed to apply_wallpaper,
            // because the same button is reused for the apply step.
            ThemeTestSupport.waitFor(() -> file.isFile() && detail.downloadButton.getText().toString()
                    .equals(detail.getString(R.string.apply_wallpaper)));
            detail.downloadButton.performClick();
            // The button is re-enabled once the apply ends, so the bitmap check follows this wait.
            ThemeTestSupport.waitFor(() -> detail.downloadButton.isEnabled());
            assertNotNull(shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM));
            assertTrue(file.length() > 0);
        } finally {
            stub.stop();
        }
    }
}
