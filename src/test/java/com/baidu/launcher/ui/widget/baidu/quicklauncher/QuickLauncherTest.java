package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuickLauncherTest {

    /** W5: the widget opens the ring; the "most used" tab turns it to that list of 6 apps; an icon starts its app. */
    @Test
    public void ringSwitchesListAndLaunches() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        PackageManager pm = launcher.getPackageManager();
        for (int i = 0; i < 8; i++) {
            ComponentName cn = new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main");
            shadowOf(pm).addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(cn, filter);
        }
        AppsDataManager data = AppsDataManager.getInstance(launcher);
        settle();
        data.reset();
        for (AppInfo2 app : data.getApps()) {
            app.launchCount = "com.example.app7".equals(app.packageName) ? 50 : 1;
        }

        QuickLauncherWidget widget = (QuickLauncherWidget) View.inflate(launcher, R.layout.widget_quick_launcher, null);
        widget.performClick();
        settle();
        QuickLauncherLayer layer = (QuickLauncherLayer) launcher.findViewById(R.id.qucik_launcher_layer);
        assertTrue(layer.isExpanded());
        assertEquals(1, QuickLauncherManager.getInstance(launcher).getCurrentType());

        tap(layer.findViewById(R.id.center_tab), 10, 90);
        settle();
        assertEquals(0, QuickLauncherManager.getInstance(launcher).getCurrentType());
        QuickLauncherLayout mostUsed = (QuickLauncherLayout) layer.findViewById(R.id.quick_laucnher_expend_layout_1);
        assertEquals(View.VISIBLE, mostUsed.getVisibility());
        assertEquals(6, mostUsed.getChildCount());
        View first = mostUsed.getChildAt(0);
        assertEquals("com.example.app7", ((AppInfo2) first.getTag()).packageName);

        tap(layer.container, (first.getLeft() + first.getRight()) / 2, (first.getTop() + first.getBottom()) / 2);
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(launcher.getApplication()).getNextStartedActivity();
        }
        assertEquals("com.example.app7.Main", started.getComponent().getClassName());
        settle();
        assertEquals(View.GONE, layer.getVisibility());
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("apps-data-manager".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
