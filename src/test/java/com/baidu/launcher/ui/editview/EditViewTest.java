package com.baidu.launcher.ui.editview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class EditViewTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** The device's memory figures, which the memory widgets' previews in the widget tab show. */
    static void setMemory() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1000L << 20;
        memory.availMem = 400L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** E1: a long press on an empty place of the workspace opens the edit view; its tabs switch the list. */
    @Test
    public void longPressOnEmptySpaceOpensEditViewWithTabs() throws Exception {
        setMemory();
        LauncherTest.installOnHome("com.example.mail", LauncherConfig.homeScreen, 0, 0);
        Launcher launcher = LauncherTest.start();
        View workspace = launcher.findViewById(R.id.workspace);
        float x = workspace.getWidth() / 2f;
        float y = workspace.getHeight() / 2f;
        touch(workspace, MotionEvent.ACTION_DOWN, x, y);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(workspace, MotionEvent.ACTION_UP, x, y);
        EditView edit = launcher.findViewById(R.id.edit_view);
        assertEquals(View.VISIBLE, edit.getVisibility());
        idle(1000);
        EditAppsListView list = launcher.findViewById(R.id.view_add_list_pane);
        int[] tabs = {R.id.launcher_edit_tab_app, R.id.launcher_edit_tab_widget,
                R.id.launcher_edit_tab_shortcut, R.id.launcher_edit_tab_folder};
        for (int type = 3; type >= 0; type--) {
            launcher.findViewById(tabs[type]).performClick();
            idle(600);
            assertEquals(type, list.getPageType());
        }
    }

    /** Installs an app with a launcher activity, not put on home. */
    static void install(String pkg) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** Draws a frame of the launcher's window, as the screen would (the host draws none by itself). */
    static void draw(Launcher launcher) {
        View root = launcher.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The launcher with the edit view opened from the home menu's "add". */
    static Launcher openEditView() throws Exception {
        setMemory();
        // The screen is being touched: the Launcher's window starts in touch mode.
        new Instrumentation().setInTouchMode(true);
        Launcher launcher = LauncherTest.start();
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(launcher.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_add).performClick();
        idle(1000);
        draw(launcher);
        return launcher;
    }

    /** The item view of the edit list whose tag is the app of the given package. */
    private static View appCell(EditAppsListView list, String pkg) {
        ViewGroup page = (ViewGroup) list.getPageAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            ViewGroup cells = (ViewGroup) page.getChildAt(i);
            for (int j = 0; j < cells.getChildCount(); j++) {
                View cell = cells.getChildAt(j);
                if (cell.getTag() instanceof AppInfo2 && pkg.equals(((AppInfo2) cell.getTag()).packageName)) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** The packages of the items on a workspace page. */
    private static String pageApps(Launcher launcher, int page) {
        ViewGroup cells = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildAt(page);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++) {
            Object tag = cells.getChildAt(i).getTag();
            if (tag instanceof AppShortcutInfo) {
                s.append(((AppShortcutInfo) tag).intent.getComponent().getPackageName()).append(' ');
            }
        }
        return s.toString().trim();
    }

    /** E2: a tapped app goes to a free cell of the selected page; a long-pressed one is dragged onto a thumbnail. */
    @Test
    public void tapPlacesAppOnSelectedPageAndDragDropsOnThumbnail() throws Exception {
        int home = LauncherConfig.homeScreen;
        LauncherTest.installOnHome("com.example.mail", home, 0, 0);
        install("com.example.maps");
        Launcher launcher = openEditView();
        EditAppsListView list = launcher.findViewById(R.id.view_add_list_pane);
        ThumbnailGroup group = launcher.findViewById(R.id.edit_view).findViewById(R.id.thumbnail_group);
        assertEquals(home, group.getCurrentDropPage());

        appCell(list, "com.example.mail").performClick();
        idle(1000);
        assertEquals("com.example.mail com.example.mail", pageApps(launcher, home));

        View cell = appCell(list, "com.example.maps");
        int[] from = new int[2];
        cell.getLocationOnScreen(from);
        View thumb = group.getChildAt(home + 1);
        int[] to = new int[2];
        thumb.getLocationOnScreen(to);
        View layer = launcher.findViewById(R.id.drag_layer);
        touch(layer, MotionEvent.ACTION_DOWN, from[0] + 5, from[1] + 5);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(layer, MotionEvent.ACTION_MOVE, from[0] + 5, from[1] - 20);
        touch(layer, MotionEvent.ACTION_MOVE, to[0] + 10, to[1] + 10);
        touch(layer, MotionEvent.ACTION_UP, to[0] + 10, to[1] + 10);
        idle(1000);
        assertEquals("com.example.maps", pageApps(launcher, home + 1));
    }
}
