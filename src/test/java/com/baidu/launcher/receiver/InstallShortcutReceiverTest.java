/*
 * Drives the INSTALL_SHORTCUT broadcast path into the launcher's home page. One app already sits
 * at cell (0, 0). A broadcast naming a browser page must add a second child view at the next free
 * cell, (1, 0), carrying the broadcast's title, and show the shortcut_installed toast. Delivery
 * takes two hops: the main looper runs the receiver, the background executor runs its work, and
 * the main looper applies the result.
 */
package com.baidu.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.ui.homeview.CellLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallShortcutReceiverTest {

    /** Another app's INSTALL_SHORTCUT broadcast puts its shortcut on the home page's next free cell. */
    @Test
    public void installShortcutBroadcastAddsShortcutOnFreeCell() throws Exception {
        int home = LauncherConfig.homeScreen;
        // This occupies cell (0, 0) before launch, so the new shortcut has to go to the next free
        // cell rather than the first.
        LauncherTest.installOnHome("com.example.mail", home, 0, 0);
        Launcher launcher = LauncherTest.start();

        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"))
                .setComponent(new ComponentName("com.example.browser", "com.example.browser.Main"));
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "News")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, page);
        launcher.sendBroadcast(install);
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Blocking on an empty task waits for work the receiver queued earlier on
        // backgroundExecutor, as long as that executor runs tasks in submission order.
        LauncherApplication.backgroundExecutor.submit(new Runnable() {
            public void run() {
            }
        }).get();
        // A second idle runs whatever the background work posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup homePage = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildAt(home);
        // Two children: the preinstalled mail app and the new shortcut.
        assertEquals(2, homePage.getChildCount());
        View news = homePage.getChildAt(1);
        assertEquals("News", ((AppShortcutInfo) news.getTag()).title.toString());
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) news.getLayoutParams();
        // Joining both coordinates into one string puts both in a single failure message.
        assertEquals("1 0", lp.cellX + " " + lp.cellY);
        assertEquals(launcher.getString(R.string.shortcut_installed, "News"), ShadowToast.getTextOfLatestToast());
    }
}
