/*
 * Tests DoubleClickSelectDialog, an activity started with a "doubleclick_type" extra. Type 1 lists
 * the launchable apps on pages of a DoubleClickSelectView; type 2 lists activities that answer
 * CREATE_SHORTCUT. Helpers register fake activities with the shadow package manager, build the
 * dialog and idle the main looper, send touch events straight to a view, and read strings from
 * default shared preferences. A pick must store its type and name in LauncherConfig and an intent
 * URI under "doubleclick_action", then finish the dialog.
 */
package com.baidu.launcher.ui.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.ui.common.PagedViewCellLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DoubleClickSelectDialogTest {

    private static void addActivity(String pkg, String action, String category) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        shadowOf(pm).addIntentFilterForActivity(cn, filter);
    }

    private static DoubleClickSelectDialog open(int type) {
        Intent intent = new Intent().putExtra("doubleclick_type", type);
        DoubleClickSelectDialog dialog = Robolectric.buildActivity(DoubleClickSelectDialog.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void touch(View view, int action, long downTime, long time, float x) {
        // The event goes to the view's dispatchTouchEvent, not through the window; y is fixed at
        // 100, and one downTime is shared by every event of a gesture.
        MotionEvent ev = MotionEvent.obtain(downTime, time, action, x, 100, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static String preference(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        return sp.getString(key, null);
    }

    /** 20 apps fill two pages; a swipe to the left shows the second; tapping an app saves it and closes. */
    @Test
    public void listsAppsOnPagesSwipesAndSavesPickedApp() {
        for (int i = 0; i < 20; i++) {
            addActivity("com.example.app" + i, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        }
        AppsDataManager data = AppsDataManager.getInstance(RuntimeEnvironment.getApplication());
        // The list is read only after the 20 activities are registered, and the apps >= 20 check
        // below confirms it contains them.
        data.reset();
        data.getApps();
        DoubleClickSelectDialog dialog = open(1);
        DoubleClickSelectView view = dialog.selectView;
        PagedViewCellLayout first = (PagedViewCellLayout) view.getPageAt(0);
        // Page size is cells across times cells down; for example, 16 cells with 20 apps give (20
        // + 15) / 16 = 2 pages, 16 apps on the first and 4 on the second.
        int perPage = first.getCellCountX() * first.getCellCountY();
        int apps = data.getApps().size();
        assertTrue(apps >= 20);
        // Rounding-up division: one page per perPage apps, plus one for any remainder.
        assertEquals((apps + perPage - 1) / perPage, view.getChildCount());
        assertEquals(Math.min(perPage, apps), first.getPageChildCount());

        long down = SystemClock.uptimeMillis();
        int width = view.getWidth();
        touch(view, MotionEvent.ACTION_DOWN, down, down, width * 0.8f);
        // Four moves at 20 ms steps take x from 80% to 20% of the width (65, 50, 35, 20%), and UP
        // lands at 100 ms, which makes a quick swipe to the left.
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, down, down + i * 20, width * (0.8f - i * 0.15f));
        }
        touch(view, MotionEvent.ACTION_UP, down, down + 100, width * 0.2f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // No frame is drawn here, so computeScroll is called by hand to apply the scroll position
        // after the second of idling.
        view.computeScroll();
        view.computeScroll();
        assertEquals(1, view.getCurrentPage());
        // The second page holds the rest, which is only the case while the apps fit on two pages.
        assertEquals(apps - perPage, ((PagedViewCellLayout) view.getPageAt(1)).getPageChildCount());

        // The first page's views remain reachable and clickable after the swipe.
        View item = first.getChildOnPageAt(0);
        AppInfo2 app = (AppInfo2) item.getTag();
        item.performClick();
        assertEquals(1, LauncherConfig.getDoubleClickType());
        assertEquals(app.title.toString(), LauncherConfig.getDoubleClickName());
        // The app's intent is stored as its toUri(0) string.
        assertEquals(app.intent.toUri(0), preference("doubleclick_action"));
        assertTrue(dialog.isFinishing());
    }

    /** The shortcut variant lists CREATE_SHORTCUT activities and saves the shortcut they return. */
    @Test
    public void savesShortcutReturnedByPickedActivity() {
        // This activity answers CREATE_SHORTCUT in the DEFAULT category, so only the shortcut
        // variant lists it.
        addActivity("com.example.contacts", Intent.ACTION_CREATE_SHORTCUT, Intent.CATEGORY_DEFAULT);
        DoubleClickSelectDialog dialog = open(2);
        PagedViewCellLayout page = (PagedViewCellLayout) dialog.selectView.getPageAt(0);
        assertEquals(1, page.getPageChildCount());
        page.getChildOnPageAt(0).performClick();

        // A pick here starts the activity for a result with request code 10000 and saves nothing
        // yet; receiveResult then plays back the shortcut intent and name that the activity would
        // return.
        ShadowActivity.IntentForResult request = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.intent.getAction());
        assertEquals("com.example.contacts", request.intent.getComponent().getPackageName());
        assertEquals(10000, request.requestCode);
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setPackage("com.example.contacts");
        Intent result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum");
        shadowOf(dialog).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, LauncherConfig.getDoubleClickType());
        assertEquals(shortcut.toUri(0), preference("doubleclick_action"));
        // Only the ": Mum" ending of the stored name is checked, not what comes before it.
        assertTrue(LauncherConfig.getDoubleClickName().endsWith(": Mum"));
        assertTrue(dialog.isFinishing());
    }
}
