/*
 * Checks the theme icon widget (type 6). A tap opens its popup dialog, and the icon is disabled
 * while the dialog is open. The wallpaper button is tapped through the dialog's own window,
 * because it does not sit in the launcher's view tree. The test then confirms that the wallpaper
 * activity starts, the dialog closes and the icon is enabled again.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.ui.editview.EditViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeIconTest {

    /** A tap on the placed theme icon opens the popup fan; its wallpaper button starts the wallpaper screen and the popup closes. */
    @Test
    public void popupStartsWallpaperScreen() throws Exception {
        Launcher launcher = LauncherTest.start();
        EditViewTest.tapWidgetEntry(launcher, 6);
        ThemeIcon icon = (ThemeIcon) EditViewTest.homeWidget(launcher, 6).getChildAt(0);
        // The tap goes to the inner iconView, not to the widget frame.
        EditViewTest.tap(launcher, icon.iconView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The icon stays disabled while the popup is open.
        assertFalse(icon.iconView.isEnabled());
        // Lets the popup lay out before the button's position is read in the tap below.
        LauncherTest.idleDrawing(launcher, 1000);

        tap(dialog, icon.popup.wallpaperButton);
        assertEquals("com.baidu.launcher.thememanager.ui.BaiduWallpaperActivity",
                shadowOf(launcher.getApplication()).getNextStartedActivity().getComponent().getClassName());
        LauncherTest.idleDrawing(launcher, 1000);
        assertFalse(dialog.isShowing());
        assertTrue(icon.iconView.isEnabled());
    }

    /** A tap on v, sent to the popup's window. */
    private static void tap(Dialog dialog, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent ev = MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, 0);
            dialog.getWindow().getDecorView().dispatchTouchEvent(ev);
            ev.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
