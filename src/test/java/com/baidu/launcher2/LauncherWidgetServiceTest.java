/*
 * Checks that showNotify, called from a started launcher activity, posts notification 1 and shows
 * a popup with the widget tip. The main looper's clock is advanced 300 ms before any check, so
 * posted work due within that time has run.
 */
package com.baidu.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.launcher.app.Launcher;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherWidgetServiceTest {

    /** The notification's tap opens this launcher's home; the popup then shows the widget tip over the launcher. */
    @Test
    public void notificationOpensHomeAndPopupShowsTip() {
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        new LauncherWidgetService(launcher).showNotify();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        NotificationManager nm = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Action, first category and package are joined into one string so a single assertion
        // reports all three. Only the first category is read.
        assertEquals(Intent.ACTION_MAIN + " " + Intent.CATEGORY_HOME + " " + launcher.getPackageName(),
                tap.getAction() + " " + tap.getCategories().iterator().next() + " " + tap.getPackage());

        // The popup is the latest one the application shadow tracked, and its tip is read from
        // android.R.id.message in its content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(launcher.getString(com.baidu.launcher.R.string.widget_text),
                ((TextView) popup.getContentView().findViewById(android.R.id.message)).getText().toString());
    }
}
