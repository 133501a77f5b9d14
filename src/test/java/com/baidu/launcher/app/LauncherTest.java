/*
 * Tests the Launcher's start and offers static helpers that other tests reuse. installIn registers
 * a launchable activity in the shadow package manager and saves its shortcut through ItemDatabase.
 * start builds the activity and waits for background loading. idleDrawing, touchWindow and tap
 * drive the main looper and touch input the way a device does. Native graphics mode makes draw
 * fill real pixels, so the saved picture shows the screen.
 */
package com.baidu.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.baidu.launcher.R;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.service.BusinessIntentService;
import com.baidu.launcher.ui.homeview.DockBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    /** Installs an app and saves its shortcut on a home page and cell. */
    public static AppShortcutInfo installOnHome(String pkg, int screen, int cellX, int cellY) {
        return installIn(pkg, -100L, screen, cellX, cellY);
    }

    /** Installs an app and saves its shortcut in a container (-100 desktop, -200 dock). */
    public static AppShortcutInfo installIn(String pkg, long container, int screen, int cellX, int cellY) {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        // The activity is registered only if absent, so installing the same package twice keeps
        // one entry.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter makes the activity show up when apps are queried for a
        // launcher.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
        AppShortcutInfo info = new AppShortcutInfo();
        // The title is the last package segment: com.example.mail gives mail, which the assertions
        // compare against.
        info.title = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.intent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
        // Saved straight to the database, not through the UI, so a Launcher started afterwards
        // loads it as saved data.
        ItemDatabase.getInstance(context).addItem(info, container, screen, cellX, cellY, false);
        return info;
    }

    /** Lets ms pass, drawing the window each frame as the display does (page scrolls advance so). */
    public static void idleDrawing(Activity activity, long ms) {
        // A 1x1 bitmap is enough because the draw runs for its side effects, not its pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Time advances in 16 ms steps, with a shorter last step: 20 ms gives 16 then 4, and 50 ms
        // gives 16, 16, 16 and 2.
        for (long t = 0; t < ms; t += 16) {
            // idleFor moves the fake clock forward and runs whatever falls due, so animations and
            // scrolls move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** A touch at x, y sent to the activity's window; then 20 ms pass. */
    public static void touchWindow(Activity activity, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
        // The 20 ms pause is well under the platform's long-press timeout, so a down followed by
        // an up counts as a tap.
        idleDrawing(activity, 20);
    }

    /** A tap (down, up) on the middle of v, sent to the activity's window. */
    public static void tap(Activity activity, View v) {
        int[] at = center(v);
        touchWindow(activity, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touchWindow(activity, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /** Screen position of the middle of v. */
    public static int[] center(View v) {
        int[] at = new int[2];
        // The middle is the on-screen position plus half the size. A 96x120 view at 10,200 gives
        // 58,260, and integer division drops any half pixel.
        v.getLocationOnScreen(at);
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    /**
     * Starts the Launcher, its window in front with the focus as on a device, and waits until the
     * home view has bound the saved items.
     */
    public static Launcher start() throws Exception {
        // setup drives the activity through create, start, resume and visible, and the focus call
        // follows it.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true).get();
        // Submitting an empty task and blocking on get returns only once the executor reaches that
        // task. With tasks run in order, the loads queued during start have then been taken up.
        LauncherApplication.backgroundExecutor.submit(new Runnable() {
            public void run() {
            }
        }).get();
        // Then the results the loads posted back to the main thread are bound.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /**
     * The start: the Launcher opens its home screen with the saved apps on their pages and the dock
     * with its apps and the all-apps button, and starts the launch-time business setup; the picture
     * of its screen goes to target/launcher.png. The settings' exit closes it.
     */
    @Test
    public void startsAndSavesPicture() throws Exception {
        // Pages are counted from the configured home page, so the test works whatever homeScreen
        // is.
        int home = LauncherConfig.homeScreen;
        installOnHome("com.example.mail", home, 0, 0);
        installOnHome("com.example.camera", home, 1, 0);
        installOnHome("com.example.music", home, 2, 1);
        installOnHome("com.example.maps", home + 1, 3, 3);
        // Container -200 is the dock; these apps go to cells 0 and 1 of row 0.
        installIn("com.example.phone", -200L, 0, 0, 0);
        installIn("com.example.browser", -200L, 0, 1, 0);
        Launcher launcher = start();
        // The start sends the launch-time business setup to its service.
        Intent started = shadowOf(launcher.getApplication()).getNextStartedService();
        assertEquals(BusinessIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("launcherinit", started.getStringExtra("type"));

        ViewGroup workspace = launcher.findViewById(R.id.workspace);
        // Workspace children are pages by index, each holding one view per shortcut; three were
        // saved on the home page.
        assertEquals(3, ((ViewGroup) workspace.getChildAt(home)).getChildCount());
        View maps = ((ViewGroup) workspace.getChildAt(home + 1)).getChildAt(0);
        assertEquals("maps", ((AppShortcutInfo) maps.getTag()).title.toString());

        // The dock holds its two apps and the all-apps button (no intent).
        DockBar dock = launcher.findViewById(R.id.dockbar);
        // Two saved apps plus the all-apps button make three, and the button sits last, at index
        // 2.
        assertEquals(3, dock.items.size());
        assertEquals("phone", dock.items.get(0).getShortcutInfo().title.toString());
        assertNull(((AppShortcutInfo) dock.items.get(2).getShortcutInfo()).intent);

        View root = launcher.getWindow().getDecorView();
        // The bitmap is sized to the decor view after layout; a zero size would make createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // The launcher's window shows the wallpaper through; a dark fill stands for it.
        canvas.drawColor(0xff203040);
        root.draw(canvas);
        File file = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);

        // The settings' exit entry starts the launcher with "exit": it closes.
        launcher.onNewIntent(new Intent(launcher, Launcher.class).putExtra("exit", true));
        assertTrue(launcher.isFinishing());
    }
}
