package com.baidu.launcher.ui.widget.baidu.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.LayoutInflater;

import com.baidu.launcher.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeIconTest {

    /** W7: a tap opens the popup fan; its wallpaper button starts the wallpaper screen and the popup closes. */
    @Test
    public void popupStartsWallpaperScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeIcon icon = (ThemeIcon) LayoutInflater.from(activity).inflate(R.layout.widget_theme_icon, null);
        activity.setContentView(icon);
        shadowOf(Looper.getMainLooper()).idle();

        icon.iconView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(icon.iconView.isEnabled());

        icon.popup.wallpaperButton.performClick();
        assertEquals("com.baidu.launcher.thememanager.ui.BaiduWallpaperActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertTrue(icon.iconView.isEnabled());
    }
}
