/*
 * Drives a started Launcher under Robolectric and checks the home screen: saved items on their
 * pages and cells, taps, the home menu, app removal, widget placement, the page indicator, double
 * tap and swipe gestures. Each test seeds data through LauncherTest or ItemDatabase and then
 * starts the launcher. It then feeds input either straight to a view (touch) or through the window
 * (menu, fling), and runs the main looper so that posted work finishes before the asserts. find
 * and place read results back from the Workspace's page views and their CellLayout params.
 * LauncherConfig fields are static and shared by every test, so any test that changes them relies
 * on restoreConfig to put them back.
 */
package com.baidu.launcher.ui.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.baidu.launcher.BackgroundTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.StatusBarManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.launcher.BackgroundTestSupport;
import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherPreference;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.ContainerInfo;
import com.baidu.launcher.data.model.WidgetItem;
import com.baidu.launcher.stubs.UpdateStub;
import com.baidu.launcher.thememanager.ui.BaiduThemeActivity;
import com.baidu.launcher.thememanager.ui.BaiduWallpaperActivity;
import com.baidu.launcher.update.UpdateManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;

@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {

    /** The settings are static: the next test starts from the defaults again. */
    @After
    public void restoreConfig() {
        // Five pages with home at index 2 are the values the tests here start from;
        // indicatorTapAndSlideChangePage, for one, needs a fifth dot to tap.
        LauncherConfig.screenCount = 5;
        LauncherConfig.homeScreen = 2;
        // Puts back the double-tap action that doubleTapRunsChosenAction replaces, so a tap pair
        // in a later test does not start its camera intent.
        LauncherConfig.setDoubleClickAction(0, null, null);
        // flingsRunTheSwipeGestures turns both gestures off first; they are switched back on here
        // even when that test fails before it re-enables them.
        LauncherConfig.gestureUp = true;
        LauncherConfig.gestureDown = true;
    }

    /** Counts the expansions of the notification panel. */
    @Implements(StatusBarManager.class)
    public static class RecordingStatusBar extends ShadowStatusBarManager {
        /**
         * Static because Robolectric creates the shadow instance itself, so the test cannot reach
         * it; the count outlives a single test and must be zeroed before use.
         */
        static int expanded;

        @Implementation
        protected void expandNotificationsPanel() {
            // Replaces the real expansion, so in the test that lists this shadow, the count is all
            // a fling down leaves behind on the status bar.
            expanded++;
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A system widget bound under the given id, its size spanX by spanY cells. */
    private static AppWidgetProviderInfo bindWidget(int id, int spanX, int spanY) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
        float density = app().getResources().getDisplayMetrics().density;
        // The span becomes a pixel size at the device density: spanX 4 at density 1.5 gives
        // (4*74-2)*1.5 = 441 px.
        info.minWidth = (int) ((spanX * 74 - 2) * density);
        info.minHeight = (int) ((spanY * 74 - 2) * density);
        // Registers the info under the id in the shadow AppWidgetManager, so the launcher's lookup
        // of that id finds a provider; an id never bound here, like 8 below, has none.
        shadowOf(AppWidgetManager.getInstance(app())).addBoundWidget(id, info);
        return info;
    }

    /** The view on the workspace whose tag has the given row id. */
    static View find(Workspace workspace, long id) {
        // Scans only the direct children of each page, so items inside a folder are never found.
        // Every workspace child is cast to ViewGroup. The first match wins, and the method returns
        // null when no view carries the id.
        for (int i = 0; i < workspace.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) workspace.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                Object tag = page.getChildAt(j).getTag();
                if (tag instanceof BaseItemInfo && ((BaseItemInfo) tag).id == id) {
                    return page.getChildAt(j);
                }
            }
        }
        return null;
    }

    /** "page cellX cellY" of an item's view. */
    private static String place(Workspace workspace, View view) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
        // The page number is the index of the view's parent among the workspace children, so the
        // view must sit directly in a page; cell (1,2) on page 2 reads "2 1 2".
        return workspace.indexOfChild((View) view.getParent()) + " " + lp.cellX + " " + lp.cellY;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. Dispatching to the view itself skips
        // window hit-testing, so x and y are in the view's own coordinates.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Lets a page scroll run to its end. */
    private static void settle(Workspace workspace) {
        // Moving the main looper's clock on by a second lets the scroll's time run out and posted
        // work run. computeScroll is normally called by the view system while drawing; here it is
        // invoked by hand, so the scroll's end is applied before the current screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        workspace.computeScroll();
        workspace.computeScroll();
    }

    /**
     * A saved shortcut, folder and widget show on their pages and cells; so does a widget whose
     * provider app was uninstalled (its id has no provider).
     */
    @Test
    public void showsSavedItemsOnTheirPagesAndCells() throws Exception {
        // With the default home of 2, the widgets land on page 1, the mail shortcut on page 2 and
        // the folder on page 3.
        int home = LauncherConfig.homeScreen;
        AppShortcutInfo mail = LauncherTest.installOnHome("com.example.mail", home, 1, 2);
        ContainerInfo folder = new ContainerInfo();
        folder.title = "Games";
        // The folder goes at cell (3,0) of page home + 1; both widgets below use the same
        // container value, -100L.
        ItemDatabase.getInstance(app()).addFolder(folder, -100L, home + 1, 3, 0);
        // The game is added inside the folder through the folder's row id, so the folder should
        // report one item after loading.
        LauncherTest.installIn("com.example.chess", folder.id, 0, 0, 0);
        // Widget 7 has a bound provider sized 2 by 1 cells, and the item's span fields are set to
        // match before it is saved.
        bindWidget(7, 2, 1);
        WidgetItem widget = new WidgetItem(7);
        widget.spanX = 2;
        widget.spanY = 1;
        ItemDatabase.getInstance(app()).addItem(widget, -100L, home - 1, 0, 3, false);
        // Id 8 is never bound, so this widget has no provider; it must still show at its saved
        // cell, two rows above widget 7.
        WidgetItem orphan = new WidgetItem(8);
        orphan.spanX = 2;
        orphan.spanY = 1;
        ItemDatabase.getInstance(app()).addItem(orphan, -100L, home - 1, 0, 1, false);

        // All rows are saved before start, so what follows checks the launcher's load at start-up
        // rather than later adds.
        Launcher launcher = LauncherTest.start();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        assertEquals(home + " 1 2", place(workspace, find(workspace, mail.id)));
        View folderView = find(workspace, folder.id);
        assertEquals((home + 1) + " 3 0", place(workspace, folderView));
        // The count comes from the folder view's tag, the ContainerInfo the launcher loaded, not
        // from the object saved above.
        assertEquals(1, ((ContainerInfo) folderView.getTag()).getItemCount());
        View widgetView = find(workspace, widget.id);
        assertEquals((home - 1) + " 0 3", place(workspace, widgetView));
        // The tag keeps the appWidgetId the item was saved with, even though the row was read back
        // from the database.
        assertEquals(7, ((WidgetItem) widgetView.getTag()).appWidgetId);
        assertEquals((home - 1) + " 0 1", place(workspace, find(workspace, orphan.id)));
    }

    /** A tap on a home shortcut starts its app; the launch is counted. */
    @Test
    public void tapStartsAppAndCountsLaunch() throws Exception {
        AppShortcutInfo mail = LauncherTest.installOnHome("com.example.mail", LauncherConfig.homeScreen, 0, 0);
        Launcher launcher = LauncherTest.start();
        // reset runs between start and the tap, so nothing counted during start-up can add to the
        // count of 1 checked below.
        AppsDataManager.getInstance(launcher).reset();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        find(workspace, mail.id).performClick();

        // getNextStartedActivity takes the intent off the shadow's queue; its component must be
        // the shortcut's target, started with FLAG_ACTIVITY_NEW_TASK.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The mail entry is checked only if it is in the list; if getApps() lacks it, nothing is
        // asserted here, and the two checks below still cover the count.
        for (AppInfo2 app : AppsDataManager.getInstance(launcher).getApps()) {
            if ("com.example.mail".equals(app.packageName)) {
                assertEquals(1, app.launchCount);
            }
        }
        // The view is looked up again after the click, so the count is read from its tag as it
        // stands now.
        assertEquals(1, ((AppShortcutInfo) find(workspace, mail.id).getTag()).launchCount);
        // The same launch is also written as a long to the "stats" preferences, under
        // "app_launch:" followed by the package name.
        assertEquals(1, launcher.getSharedPreferences("stats", 0).getLong("app_launch:com.example.mail", 0));
    }

    /** Opens the home menu with the menu key and touches the entry at its place in the menu's window. */
    private static void menu(Launcher launcher, int entry) {
        // Only key up is sent, and it opens the menu as a popup window, which the shadow
        // application then returns as its latest.
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        // The entry's centre is used as a screen position for window injection, not as a point
        // inside the popup.
        int[] p = LauncherTest.center(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entry));
        // An entry whose x lies past the screen's right edge could not be touched by a finger, so
        // the test fails here instead of sending a touch that misses.
        assertTrue("entry on the screen", p[0] < app().getResources().getDisplayMetrics().widthPixels);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent ev = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
            // Injection goes through the window, so the touch reaches whatever view lies at that
            // point, as a finger would; a covered or misplaced entry would not get the click that
            // performClick would force.
            ShadowUiAutomation.injectInputEvent(ev);
            ev.recycle();
        }
        // Runs the click and whatever it posts, such as starting an activity or showing a view,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextClass(Activity activity) {
        // Consumes the next started activity; it throws if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** An uninstalled app's shortcuts leave the page, the dock and a folder, views and rows. */
    @Test
    public void removedAppLeavesPageDockAndFolder() throws Exception {
        // A fresh AppsDataManager for this test, so no app list from an earlier test carries over.
        BackgroundTestSupport.resetSingletons(AppsDataManager.class);
        int home = LauncherConfig.homeScreen;
        AppShortcutInfo mail = LauncherTest.installOnHome("com.example.mail", home, 0, 0);
        // The copy under container -200L is the one the dock count below depends on.
        LauncherTest.installIn("com.example.mail", -200L, 0, 0, 0);
        ContainerInfo folder = new ContainerInfo();
        folder.title = "Work";
        ItemDatabase.getInstance(app()).addFolder(folder, -100L, home, 1, 0);
        LauncherTest.installIn("com.example.mail", folder.id, 0, 0, 0);
        // Notes is the app meant to remain; after the removal it is the folder's only content.
        LauncherTest.installIn("com.example.notes", folder.id, 0, 1, 0);
        Launcher launcher = LauncherTest.start();
        // Called before the removal, so the manager's list is loaded when the broadcast arrives.
        AppsDataManager.getInstance(launcher).getApps();

        // The package leaves the shadow package manager before the broadcast, so anything the
        // launcher queries afterwards no longer finds it.
        shadowOf(app().getPackageManager()).removePackage("com.example.mail");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        // The three idles follow the work's path: the main looper delivers the broadcast, the
        // "apps-data-manager" thread's looper runs its share, and the main looper runs again for
        // anything that thread posts back.
        shadowOf(Looper.getMainLooper()).idle();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Loopers are matched by their thread's name; if no such thread exists, this loop
            // idles nothing.
            if ("apps-data-manager".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        assertNull(find(workspace, mail.id));
        assertEquals(1, ((ContainerInfo) find(workspace, folder.id).getTag()).getItemCount());
        assertEquals(1, ((DockBar) launcher.findViewById(R.id.dockbar)).items.size());
        // The rows are read back from the database, so both the views and the stored rows are
        // checked; the single row left is the folder.
        List<BaseItemInfo> saved = ItemDatabase.getInstance(app()).loadItems();
        assertEquals(1, saved.size());
        assertEquals("notes", ((ContainerInfo) saved.get(0)).getContents().get(0).title.toString());
    }

    /** Each home menu entry, touched where it shows, opens its view or sends its intent. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuEntriesOpenTheirTargets() throws Exception {
        // A fresh UpdateManager for this test, so none from an earlier test carries over.
        BackgroundTestSupport.resetSingletons(UpdateManager.class);
        Launcher launcher = LauncherTest.start();
        menu(launcher, R.id.menu_add);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.edit_view).getVisibility());
        // Back closes the view, and a second of idle lets the closing finish before the menu key
        // is sent again.
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu(launcher, R.id.menu_screen);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.preview).getVisibility());
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        menu(launcher, R.id.menu_desktop);
        // Each nextClass or getNextStartedActivity call takes one intent off the queue, so every
        // check sees only what its own entry started.
        assertEquals(LauncherPreference.class.getName(), nextClass(launcher));
        menu(launcher, R.id.menu_theme);
        assertEquals(BaiduThemeActivity.class.getName(), nextClass(launcher));
        menu(launcher, R.id.menu_wallpaper);
        assertEquals(BaiduWallpaperActivity.class.getName(), nextClass(launcher));
        menu(launcher, R.id.menu_settings);
        // The settings and share entries are checked by the intent action, since no component is
        // set for them.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
        menu(launcher, R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(launcher).getNextStartedActivity().getAction());

        // The update check by hand asks the update server (the stub), whose newer release shows the update dialog.
        UpdateStub stub = UpdateStub.start(new File("stubs/data/update"));
        try {
            // The address is committed to the default preferences before the menu touch, so the
            // check reads the stub's URL.
            PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString("update_url", stub.baseUrl()).commit();
            menu(launcher, R.id.menu_update);
            // The dialog appears only after the server answers, so the test waits until it is
            // showing instead of idling the looper once.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Stopped in finally, so the stub is shut down even when the wait fails.
            stub.stop();
        }
    }

    /**
     * Widgets that fill a page go to the free pages (this one, then the neighbours), then to
     * new pages up to 9; the tenth finds the screen full.
     */
    @Test
    public void addingFillsFreeCellsThenNewPagesThenScreenIsFull() throws Exception {
        Launcher launcher = LauncherTest.start();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        // Each widget is 4 by 4 and fills a page. The first five fill the existing pages, starting
        // with the current one and then its neighbours. The next four get new pages, 6 to 9, and
        // the tenth finds no room.
        for (int id = 1; id <= 10; id++) {
            bindWidget(id, 4, 4);
            Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
            // The pick is started with request code 3; receiveResult matches it by the intent and
            // delivers RESULT_OK with the widget id to that request.
            launcher.startActivityForResultSafely(pick, 3);
            shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        }
        // Nine pages, both in the view and in the stored page count.
        assertEquals(9, workspace.getChildCount());
        assertEquals(9, LauncherConfig.screenCount);
        for (int page = 0; page < 9; page++) {
            // Exactly one widget on every page shows that no page took two and none stayed empty.
            assertEquals(1, ((ViewGroup) workspace.getChildAt(page)).getChildCount());
        }
        assertEquals(launcher.getString(R.string.screen_is_full), ShadowToast.getTextOfLatestToast());
    }

    /** A tap on a dot, or a slide along the dots, changes the page. */
    @Test
    public void indicatorTapAndSlideChangePage() throws Exception {
        Launcher launcher = LauncherTest.start();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        Indicator indicator = launcher.findViewById(R.id.home_indicator);
        // Dot 4 is the fifth dot, for page 4.
        View dot = indicator.getChildAt(4);
        float y = dot.getTop() + dot.getHeight() / 2f;
        // The touch lands one pixel inside the dot's left edge at its vertical middle, in the
        // indicator's own coordinates.
        touch(indicator, MotionEvent.ACTION_DOWN, dot.getLeft() + 1, y);
        touch(indicator, MotionEvent.ACTION_UP, dot.getLeft() + 1, y);
        settle(workspace);
        assertEquals(4, workspace.getCurrentScreen());

        float x = dot.getLeft();
        // The pitch is the distance between the left edges of neighbouring dots, taken to be the
        // same for all dots.
        float pitch = indicator.getChildAt(1).getLeft() - indicator.getChildAt(0).getLeft();
        touch(indicator, MotionEvent.ACTION_DOWN, x, y);
        touch(indicator, MotionEvent.ACTION_MOVE, x - pitch, y);
        // Ending three pitches left of dot 4 puts the finger over dot 1 (4 - 3 = 1), the page
        // expected below.
        touch(indicator, MotionEvent.ACTION_MOVE, x - 3 * pitch, y);
        touch(indicator, MotionEvent.ACTION_UP, x - 3 * pitch, y);
        settle(workspace);
        assertEquals(1, workspace.getCurrentScreen());
    }

    /** The double tap on an empty place of the workspace runs the action of the gesture settings. */
    @Test
    public void doubleTapRunsChosenAction() throws Exception {
        Intent camera = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName("com.example.camera", "com.example.camera.Main"));
        // The gesture settings get action 1 with the camera intent and the label "camera";
        // restoreConfig sets 0 again afterwards.
        LauncherConfig.setDoubleClickAction(1, camera, "camera");
        Launcher launcher = LauncherTest.start();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        // Two down-up pairs at the same point, each followed by 50 ms of idle, so the second tap
        // comes well inside the double-tap timeout. Point (100,200) lies on a page that holds no
        // items in this test.
        for (int i = 0; i < 2; i++) {
            touch(workspace, MotionEvent.ACTION_DOWN, 100, 200);
            touch(workspace, MotionEvent.ACTION_UP, 100, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // Checked for null first, so a missing start fails with a clear assert rather than with a
        // null pointer.
        assertNotNull(started);
        assertEquals(camera.getComponent(), started.getComponent());
    }

    /** A quick vertical swipe over the middle of the home screen, up or down. */
    private static void fling(Launcher launcher, boolean up) {
        // Up runs from y=320 in four steps of -50 to y=120, and down runs from 120 to 320; x stays
        // at 160.
        int from = up ? 320 : 120;
        int step = up ? -50 : 50;
        LauncherTest.touchWindow(launcher, MotionEvent.ACTION_DOWN, 160, from);
        for (int i = 1; i <= 4; i++) {
            // The moves are sent back to back with no idle between them.
            LauncherTest.touchWindow(launcher, MotionEvent.ACTION_MOVE, 160, from + i * step);
        }
        LauncherTest.touchWindow(launcher, MotionEvent.ACTION_UP, 160, from + 4 * step);
        // Lets the panel's expansion or the drawer's opening finish before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * With the swipe gestures on, a fling down on home expands the notification panel and a
     * fling up opens the app drawer; with them off, neither does anything.
     */
    @Test
    @Config(shadows = RecordingStatusBar.class)
    public void flingsRunTheSwipeGestures() throws Exception {
        // The shadow's counter is static, so it is zeroed first.
        RecordingStatusBar.expanded = 0;
        LauncherConfig.gestureUp = false;
        LauncherConfig.gestureDown = false;
        Launcher launcher = LauncherTest.start();
        View drawer = launcher.findViewById(R.id.all_apps_view);
        // With both gestures off, a fling in each direction must change nothing.
        fling(launcher, true);
        fling(launcher, false);
        assertFalse(drawer.isShown());
        assertEquals(0, RecordingStatusBar.expanded);

        LauncherConfig.gestureUp = true;
        LauncherConfig.gestureDown = true;
        // The fling down is checked first, while the drawer is still closed; the fling up then
        // opens it.
        fling(launcher, false);
        assertEquals(1, RecordingStatusBar.expanded);
        fling(launcher, true);
        assertTrue(drawer.isShown());
    }
}
