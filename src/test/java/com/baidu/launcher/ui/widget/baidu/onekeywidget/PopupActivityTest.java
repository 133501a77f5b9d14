/*
 * Exercises the small and medium memory widgets (types 2 and 3) and the popup they open. The test
 * runs against a shadowed ActivityManager that reports two installed packages as running. The
 * small widget is drawn and its dial is sampled. The update service is started once to fill the
 * medium widget's text. The advanced button's launch intent is then used to build PopupActivity,
 * whose grid is driven through kill, lock and clean-all. The same shadow both supplies the process
 * list and records the last package killed, which is how the kills are checked.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.ui.editview.EditViewTest;
import com.baidu.launcher.ui.widget.baidu.BaiduWidgetView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupActivityTest {

    /**
     * The small memory widget placed from the widgets tab draws its dial in its own place; the
     * medium one shows the use that the update service broadcasts, and its advanced button opens
     * the popup, which lists the running apps: a tap kills one, a locked one is spared, clean all
     * reports the count.
     */
    @Test
    public void widgetsShowMemoryAndPopupKillsLocksAndCleans() throws Exception {
        Launcher launcher = LauncherTest.start();
        // The shadow sets the running-process list and later reports the most recently killed
        // background package.
        ShadowActivityManager shadowAm = shadowOf((ActivityManager) launcher.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (String pkg : new String[] {"com.example.mail", "com.example.maps"}) {
            EditViewTest.install(pkg);
            // One process per package, named after it, with pid 0 and that package as its only
            // entry.
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, 0, new String[] {pkg}));
        }
        shadowAm.setProcesses(processes);

        EditViewTest.tapWidgetEntry(launcher, 2);
        View dial = EditViewTest.homeWidget(launcher, 2).findViewById(R.id.progressBar);
        View root = launcher.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
        // 60% used: the ring passes the dial's right edge, in green.
        int[] at = LauncherTest.center(dial);
        // Samples a point 6 dp in from the dial's right edge at its vertical centre; scaling by
        // density keeps it on the ring at any screen density. The green channel must beat the red
        // by more than 40, and the pixel's hex is the failure message.
        int ring = frame.getPixel(at[0] + dial.getWidth() / 2 - (int) (6 * launcher.getResources().getDisplayMetrics().density), at[1]);
        assertTrue(Integer.toHexString(ring), Color.green(ring) > Color.red(ring) + 40);

        EditViewTest.tapWidgetEntry(launcher, 3);
        BaiduWidgetView medium = EditViewTest.homeWidget(launcher, 3);
        // A single start command; its result reaches the widget through the main looper, so the
        // loop below idles it between sleeps.
        Robolectric.buildService(OptimizationUpdateService.class).create().startCommand(0, 1);
        TextView tips = medium.findViewById(R.id.tipsTV);
        // Polls up to 100 times at 100 ms, about 10 s, until the tips text is no longer empty.
        for (int i = 0; i < 100 && tips.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Memory used: 60%", tips.getText().toString());
        EditViewTest.tap(launcher, medium.findViewById(R.id.advancedBtn));

        // The advanced button started the popup through the application, so its intent is read
        // from the application's shadow.
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class,
                shadowOf(launcher.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = popup.findViewById(R.id.pop_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("600MB", ((TextView) popup.findViewById(R.id.useTV)).getText().toString());

        // Kills the second item, maps; the removal from the grid lands only after the 1 s idle,
        // hence the count check after it.
        icon(grid, 1).performClick();
        assertEquals("com.example.maps", shadowAm.getBackgroundPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, grid.getAdapter().getCount());

        // The first click enters lock mode, the tap in between locks mail, and the second click
        // leaves lock mode again.
        popup.findViewById(R.id.pop_mode_btn).performClick();
        icon(grid, 0).performClick();
        popup.findViewById(R.id.pop_mode_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // mail is locked now: a tap only shakes it.
        icon(grid, 0).performClick();
        // Still maps from the earlier kill, so the tap on locked mail killed nothing.
        assertEquals("com.example.maps", shadowAm.getBackgroundPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, grid.getAdapter().getCount());

        popup.findViewById(R.id.footer_onekeyBtn).performClick();
        // Three seconds of looper time let the clean-all run finish before its report is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Cleaned 1 apps", ((TextView) popup.findViewById(R.id.tipsTV)).getText().toString());
    }

    /**
     * Passing null as the recycled view asks the adapter for a new item view at the position;
     * clicks go to its first child, where the item's listener sits.
     */
    private static View icon(GridView grid, int position) {
        return ((ViewGroup) grid.getAdapter().getView(position, null, grid)).getChildAt(0);
    }
}
