/*
 * Checks the quick-launcher ring that widget type 4 opens. An app is launched from home so that it
 * heads the recent list, and then the ring is opened. The tabs are switched by raw window touches,
 * the test confirms that hiding an icon does not change the ring's angle, and the recent list
 * launches an app. The settle helper is the glue between these steps. It drains drawing, then the
 * apps-data-manager background looper, then the main looper, so that background results are posted
 * before the main thread is asked to run them.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.ui.editview.EditViewTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickLauncherTest {

    /**
     * An app started from home heads the recent list of the ring that the placed widget
     * opens; the "new" tab turns the ring to 6 new apps (a hidden one moves the ring no more), the
     * "recent" tab back to the recent list, whose icon starts its app.
     */
    @Test
    public void ringListsRecentLaunchSwitchesListsAndLaunches() throws Exception {
        // Installs app0 to app6, enough for the six icons expected on the new-apps tab.
        for (int i = 0; i < 7; i++) {
            EditViewTest.install("com.example.app" + i);
        }
        // app7 alone sits on the home screen at cell 0,0, so the first child tapped below launches
        // it.
        LauncherTest.installOnHome("com.example.app7", LauncherConfig.homeScreen, 0, 0);
        // Reset after the installs, so the data manager sees all eight packages when the launcher
        // starts.
        AppsDataManager.getInstance(RuntimeEnvironment.getApplication()).reset();
        Launcher launcher = LauncherTest.start();
        settle(launcher);
        ViewGroup page = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildAt(LauncherConfig.homeScreen);
        EditViewTest.tap(launcher, page.getChildAt(0));
        assertEquals("com.example.app7.Main", shadowOf(launcher.getApplication()).getNextStartedActivity()
                .getComponent().getClassName());

        EditViewTest.tapWidgetEntry(launcher, 4);
        EditViewTest.tap(launcher, EditViewTest.homeWidget(launcher, 4));
        settle(launcher);
        QuickLauncherLayer layer = (QuickLauncherLayer) launcher.findViewById(R.id.qucik_launcher_layer);
        assertTrue(layer.isExpanded());
        QuickLauncherLayout recent = (QuickLauncherLayout) layer.findViewById(R.id.quick_laucnher_expend_layout_2);
        assertEquals("com.example.app7", ((AppInfo2) recent.getChildAt(0).getTag()).packageName);

        View tabs = layer.findViewById(R.id.center_tab);
        int[] at = new int[2];
        tabs.getLocationOnScreen(at);
        // Touches 10 px inside the bottom-right corner of the centre tab; the current type must
        // then be 2.
        tap(launcher, at[0] + tabs.getWidth() - 10, at[1] + tabs.getHeight() - 10);
        settle(launcher);
        assertEquals(2, QuickLauncherManager.getInstance(launcher).getCurrentType());
        QuickLauncherLayout fresh = (QuickLauncherLayout) layer.findViewById(R.id.quick_laucnher_expend_layout_3);
        assertEquals(6, fresh.getChildCount());
        // A hidden icon keeps its share of the turn: layout passes leave the ring where it was.
        QuickLauncherLayoutContainer ring = (QuickLauncherLayoutContainer) fresh.getParent();
        // The ring angle is read straight from the field, before and after the relayout.
        float angle = ring.angle;
        fresh.getChildAt(5).setVisibility(View.GONE);
        settle(launcher);
        // A direct relayout after the GONE change; the angle must stay within 0.01.
        ring.layoutCurrent();
        assertEquals(angle, ring.angle, 0.01f);
        fresh.getChildAt(5).setVisibility(View.VISIBLE);
        settle(launcher);
        // Touches 10 px below the top edge at the tab's middle, which must bring back type 1 and
        // the recent layout.
        tap(launcher, at[0] + tabs.getWidth() / 2, at[1] + 10);
        settle(launcher);
        assertEquals(1, QuickLauncherManager.getInstance(launcher).getCurrentType());
        assertEquals(View.VISIBLE, recent.getVisibility());

        EditViewTest.tap(launcher, recent.getChildAt(0));
        Intent started = null;
        // Polls up to 50 times at 20 ms, about 1 s, since the launch may come after the tap
        // returns; a null here fails on the next line.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(launcher.getApplication()).getNextStartedActivity();
        }
        assertEquals("com.example.app7.Main", started.getComponent().getClassName());
        settle(launcher);
        // After launching, the layer is fully gone, not just collapsed.
        assertEquals(View.GONE, layer.getVisibility());
    }

    /**
     * A down and an up at the same window coordinates, with no move between them, so the touch
     * reads as a tap.
     */
    private static void tap(Launcher launcher, int x, int y) {
        LauncherTest.touchWindow(launcher, MotionEvent.ACTION_DOWN, x, y);
        LauncherTest.touchWindow(launcher, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Drawing is idled first, then the background looper found by its thread name, and the main
     * looper last. That way work posted by the background thread runs in the final one-second
     * idle.
     */
    private static void settle(Launcher launcher) {
        LauncherTest.idleDrawing(launcher, 1000);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("apps-data-manager".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
