/*
 * Robolectric tests of the launcher's edit view, opened either by a long press on an empty part of
 * the workspace or through the menu's "add" entry. They cover tab switching and placing apps,
 * shortcuts, folders and system widgets on the selected page. They also cover dragging onto
 * thumbnails and the thumbnail strip's scrolling and page adding. Shared state is reset around
 * each test: the AppsDataManager singleton before and the static LauncherConfig values after.
 * Because the host neither runs time nor draws by itself, helpers advance the main looper, draw
 * frames and step scrolling by hand. Items are found by their view tags with a depth-first search.
 * The public helpers tapWidgetEntry and homeWidget are meant to be called in that order, with any
 * configure result handed back between them.
 */
package com.baidu.launcher.ui.editview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.ContainerInfo;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.data.model.WidgetInfo;
import com.baidu.launcher.data.model.WidgetItem;
import com.baidu.launcher.ui.homeview.Workspace;
import com.baidu.launcher.ui.widget.baidu.BaiduWidgetView;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class EditViewTest {

    /** The app data are kept in a singleton: they are read again from this test's packages. */
    @Before
    public void reloadApps() {
        AppsDataManager.getInstance(RuntimeEnvironment.getApplication()).reset();
    }

    /** The settings are static: the next test starts from the defaults again. */
    @After
    public void restoreConfig() {
        // Five pages with home at index 2 are the values the scroll and page-index checks below
        // expect.
        LauncherConfig.screenCount = 5;
        LauncherConfig.homeScreen = 2;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Dispatched straight to the view in the view's own coordinates, not through the window as
        // LauncherTest.touchWindow does.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** The device's memory figures, which the memory widgets' previews in the widget tab show. */
    static void setMemory() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 turns the figures into bytes: 1000 MiB total and 400 MiB available.
        memory.totalMem = 1000L << 20;
        memory.availMem = 400L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due within it,
        // such as long-press checks and delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A long press on an empty place of the workspace opens the edit view; its tabs switch the
     * list, and a swipe from the last app page onto the first widget page takes the widget type.
     */
    @Test
    public void longPressOnEmptySpaceOpensEditViewWithTabs() throws Exception {
        setMemory();
        LauncherTest.installOnHome("com.example.mail", LauncherConfig.homeScreen, 0, 0);
        Launcher launcher = LauncherTest.start();
        View workspace = launcher.findViewById(R.id.workspace);
        // The mail app sits at cell (0, 0) of home, so the workspace's middle is a free place for
        // the long press.
        float x = workspace.getWidth() / 2f;
        float y = workspace.getHeight() / 2f;
        touch(workspace, MotionEvent.ACTION_DOWN, x, y);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(workspace, MotionEvent.ACTION_UP, x, y);
        EditView edit = launcher.findViewById(R.id.edit_view);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Gives the edit view time to finish showing before its tabs are clicked.
        idle(1000);
        EditAppsListView list = launcher.findViewById(R.id.view_add_list_pane);
        int[] tabs = {R.id.launcher_edit_tab_app, R.id.launcher_edit_tab_widget,
                R.id.launcher_edit_tab_shortcut, R.id.launcher_edit_tab_folder};
        // Counts down from folder (3) to app (0) so every click changes the type, and the app tab
        // is left selected for the swipe; each asserted type equals its tab's index.
        for (int type = 3; type >= 0; type--) {
            launcher.findViewById(tabs[type]).performClick();
            idle(600);
            assertEquals(type, list.getPageType());
        }
        swipeLeft(launcher, list);
        // 1 is the widget tab's index in tabs, so the swipe crossed from the app pages onto the
        // widget pages.
        assertEquals(1, list.getPageType());
    }

    /** A swipe to the left across the list, whose scroll is then stepped as the display would. */
    private static void swipeLeft(Launcher launcher, EditAppsListView list) {
        int[] at = LauncherTest.center(list);
        LauncherTest.touchWindow(launcher, MotionEvent.ACTION_DOWN, at[0] + 100, at[1]);
        // Moves go to +80, +50, +20, −10, −40, −70 and −100, so the finger travels 200 px leftward
        // in 30 px steps and the last move matches the lift point.
        for (int dx = 80; dx >= -100; dx -= 30) {
            LauncherTest.touchWindow(launcher, MotionEvent.ACTION_MOVE, at[0] + dx, at[1]);
        }
        LauncherTest.touchWindow(launcher, MotionEvent.ACTION_UP, at[0] - 100, at[1]);
        // Forty steps of computeScroll, each followed by 16 ms of idling and drawing, cover about
        // 640 ms, one display frame per step.
        for (int t = 0; t < 40; t++) {
            list.computeScroll();
            LauncherTest.idleDrawing(launcher, 16);
        }
    }

    /** Installs an app with a launcher activity, not put on home. */
    public static void install(String pkg) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Besides registering the activity, it needs a MAIN intent filter with the LAUNCHER
        // category, or a query for launchable activities would not return it.
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** Draws a frame of the launcher's window, as the screen would (the host draws none by itself). */
    static void draw(Launcher launcher) {
        View root = launcher.getWindow().getDecorView();
        // Draws into a throwaway bitmap the size of the window; the decor view must already be
        // laid out, because createBitmap rejects a zero width or height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The launcher with the edit view opened from the home menu's "add". */
    static Launcher openEditView() throws Exception {
        setMemory();
        // The screen is being touched: the Launcher's window starts in touch mode.
        new Instrumentation().setInTouchMode(true);
        Launcher launcher = LauncherTest.start();
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The popup is the menu opened by the key press above; "add" in it opens the edit view.
        shadowOf(launcher.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_add).performClick();
        // The list's items load in the background (AsyncTask, serial): the load has ended when a
        // task queued after it runs.
        FutureTask<Void> loaded = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        // get blocks this thread until the marker task has run.
        loaded.get();
        // Lets results that the background load posts back to the main thread be delivered before
        // the view is drawn.
        idle(1000);
        draw(launcher);
        return launcher;
    }

    /** The first view under root whose tag passes the test, or null. */
    private static View tagged(View root, Predicate<Object> test) {
        // Pre-order depth-first search, so a parent wins over its children and earlier children
        // win over later ones; null tags also reach the predicate, and every predicate here uses
        // instanceof, which rejects null.
        if (test.test(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tagged(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap at the middle of v, sent to the launcher's window. */
    public static void tap(Launcher launcher, View v) {
        // Down and up at the same point with no time between them, so the press ends long before
        // the long-press timeout.
        int[] at = LauncherTest.center(v);
        LauncherTest.touchWindow(launcher, MotionEvent.ACTION_DOWN, at[0], at[1]);
        LauncherTest.touchWindow(launcher, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /**
     * Places the launcher's own widget of the type as a user does: a long press on a free place of
     * home opens the edit view, a tap on its widgets tab lists the widgets, swipes bring the
     * widget's entry into view and a tap on it places the widget (or starts its configure
     * activity, whose result the caller hands back before {@link #homeWidget}).
     */
    public static void tapWidgetEntry(Launcher launcher, int type) {
        setMemory();
        View workspace = launcher.findViewById(R.id.workspace);
        int x = workspace.getWidth() / 2;
        // Three quarters of the way down the workspace, measured from its centre as
        // LauncherTest.center reports it.
        int y = LauncherTest.center(workspace)[1] + workspace.getHeight() / 4;
        LauncherTest.touchWindow(launcher, MotionEvent.ACTION_DOWN, x, y);
        // idleDrawing rather than idle, so frames are drawn while the long press is waiting.
        LauncherTest.idleDrawing(launcher, ViewConfiguration.getLongPressTimeout() + 50);
        LauncherTest.touchWindow(launcher, MotionEvent.ACTION_UP, x, y);
        LauncherTest.idleDrawing(launcher, 1000);
        tap(launcher, launcher.findViewById(R.id.launcher_edit_tab_widget));
        LauncherTest.idleDrawing(launcher, 1000);
        EditAppsListView list = launcher.findViewById(R.id.view_add_list_pane);
        int[] at = LauncherTest.center(list);
        View entry = null;
        // At most eight swipes. Once the loop stops, the entry last found is tapped, found on
        // screen or not.
        for (int i = 0; i < 8; i++) {
            entry = tagged(list, t -> t instanceof WidgetInfo && ((WidgetInfo) t).type == type);
            // An entry counts as on the shown page when its centre is less than half the list's
            // width from the list's centre; with a 480 px list centred at 240, an entry at 400 is
            // 160 away and accepted.
            if (entry != null && Math.abs(LauncherTest.center(entry)[0] - at[0]) < list.getWidth() / 2) {
                break;
            }
            // The host's frames do not scroll the list: its scroll is stepped as the display would.
            swipeLeft(launcher, list);
        }
        tap(launcher, entry);
        LauncherTest.idleDrawing(launcher, 1000);
    }

    /** Back closes the edit view; the frame of the placed widget of the type on home. */
    public static BaiduWidgetView homeWidget(Launcher launcher, int type) {
        // The back press closes the edit view, and the idling lets it finish before the workspace
        // is searched.
        launcher.onBackPressed();
        LauncherTest.idleDrawing(launcher, 1000);
        // The placed widget is the view whose LauncherItem tag has widgetId equal to the type.
        return (BaiduWidgetView) tagged(launcher.findViewById(R.id.workspace),
                t -> t instanceof LauncherItem && ((LauncherItem) t).widgetId == type);
    }

    /** The item view of the edit list whose tag is the app of the given package. */
    private static View appCell(EditAppsListView list, String pkg) {
        return tagged(list, t -> t instanceof AppInfo2 && pkg.equals(((AppInfo2) t).packageName));
    }

    /** The packages of the items on a workspace page. */
    private static String pageApps(Launcher launcher, int page) {
        // The workspace's child index is the page index, and each child of a page holds one item.
        ViewGroup cells = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildAt(page);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++) {
            Object tag = cells.getChildAt(i).getTag();
            if (tag instanceof AppShortcutInfo) {
                // An app or shortcut is reported by the package of its intent's component, a
                // folder as "folder", and other tags such as widgets not at all; trim drops the
                // last space, so an empty page gives "".
                s.append(((AppShortcutInfo) tag).intent.getComponent().getPackageName()).append(' ');
            } else if (tag instanceof ContainerInfo) {
                s.append("folder ");
            }
        }
        return s.toString().trim();
    }

    /**
     * A tapped app, shortcut or folder goes to a free cell of the selected page; a
     * long-pressed app is dragged onto a thumbnail, whose page is then selected.
     */
    @Test
    public void tapPlacesAppOnSelectedPageAndDragDropsOnThumbnail() throws Exception {
        int home = LauncherConfig.homeScreen;
        LauncherTest.installOnHome("com.example.mail", home, 0, 0);
        install("com.example.maps");
        // An activity that handles ACTION_CREATE_SHORTCUT, so it is listed in the shortcut tab as
        // a ResolveInfo entry.
        ComponentName dial = new ComponentName("com.example.phone", "com.example.phone.Dial");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dial);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(dial, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        Launcher launcher = openEditView();
        EditAppsListView list = launcher.findViewById(R.id.view_add_list_pane);
        ThumbnailGroup group = launcher.findViewById(R.id.edit_view).findViewById(R.id.thumbnail_group);
        // The selected page starts as the home page.
        assertEquals(home, group.getCurrentDropPage());
        appCell(list, "com.example.mail").performClick();
        idle(1000);
        // Mail was already at cell (0, 0) of home, so the tap adds a second mail item beside it.
        assertEquals("com.example.mail com.example.mail", pageApps(launcher, home));

        View cell = appCell(list, "com.example.maps");
        int[] from = new int[2];
        cell.getLocationOnScreen(from);
        // Thumbnail child index equals page index, so this is the page right of home.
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
        // The drop also selects page home + 1, so the shortcut and folder added below go there
        // too, as the last check shows.
        assertEquals("com.example.maps", pageApps(launcher, home + 1));

        launcher.findViewById(R.id.launcher_edit_tab_shortcut).performClick();
        idle(600);
        // Tapping a shortcut entry places nothing by itself; it starts the creating activity for a
        // result.
        tagged(list, t -> t instanceof ResolveInfo).performClick();
        ShadowActivity.IntentForResult create = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(dial, create.intent.getComponent());
        // Stands in for the creating activity's answer: a name and an ACTION_CALL intent on the
        // dial component, whose package pageApps later reports.
        Intent shortcut = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call home")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL).setComponent(dial));
        // Delivered through the launcher's result handling, matched to the request by its intent.
        shadowOf(launcher).receiveResult(create.intent, Activity.RESULT_OK, shortcut);
        idle(1000);

        launcher.findViewById(R.id.launcher_edit_tab_folder).performClick();
        idle(600);
        // The new folder's tag is a ContainerInfo, which is why pageApps lists it as "folder".
        tagged(list, t -> t instanceof FolderInfo).performClick();
        idle(1000);
        assertEquals("com.example.maps com.example.phone folder", pageApps(launcher, home + 1));
    }

    /**
     * The widget tab's system entry opens the system widget picker; the picked widget's
     * configure activity runs, then the widget goes to a free cell of the selected page.
     */
    @Test
    public void systemWidgetIsPickedConfiguredAndPlaced() throws Exception {
        Launcher launcher = openEditView();
        launcher.findViewById(R.id.launcher_edit_tab_widget).performClick();
        idle(600);
        EditAppsListView list = launcher.findViewById(R.id.view_add_list_pane);
        // Type −1 marks the system widget entry among the launcher's own widgets.
        tagged(list, t -> t instanceof WidgetInfo && ((WidgetInfo) t).type == -1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        assertEquals(3, pick.requestCode);
        // The widget id the launcher put into the pick request; the same id is used for the
        // binding and both results.
        int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

        // The picker binds the chosen provider, 2 x 1 cells with a configure activity, to the id.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
        info.configure = new ComponentName("com.example.clock", "com.example.clock.Configure");
        float density = launcher.getResources().getDisplayMetrics().density;
        // minWidth and minHeight are in pixels, so the dp sizes are scaled by density; at density
        // 1.5 they come to 219 and 108 px.
        info.minWidth = (int) (146 * density);
        info.minHeight = (int) (72 * density);
        // The binding is in place before the pick result arrives, so the launcher can read the
        // provider's configure activity when it handles that result.
        shadowOf(AppWidgetManager.getInstance(launcher)).addBoundWidget(id, info);
        Intent picked = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        ShadowActivity.IntentForResult configure = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.intent.getAction());
        assertEquals(info.configure, configure.intent.getComponent());
        // The configure result carries the same id, after which the widget is placed.
        shadowOf(launcher).receiveResult(configure.intent, Activity.RESULT_OK, picked);

        ViewGroup page = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.workspace))
                .getChildAt(LauncherConfig.homeScreen);
        // No app is installed in this test, so the empty home page's first child is the placed
        // widget.
        WidgetItem placed = (WidgetItem) page.getChildAt(0).getTag();
        assertEquals(id, placed.appWidgetId);
        assertEquals(2, placed.spanX);
    }

    /** An app dragged onto the "+" tile goes on a new page, whose tile then shows that page. */
    @Test
    public void appDroppedOnAddTileGoesOnNewPageShownByItsTile() throws Exception {
        install("com.example.maps");
        Launcher launcher = openEditView();
        View edit = launcher.findViewById(R.id.edit_view);
        ThumbnailGroup group = edit.findViewById(R.id.thumbnail_group);
        // Two steps right bring the "+" tile, child 5 after pages 0 to 4, into view; the drag
        // needs its on-screen position.
        pressArrow(launcher, edit.findViewById(R.id.thumbnail_next));
        pressArrow(launcher, edit.findViewById(R.id.thumbnail_next));
        EditAppsListView list = launcher.findViewById(R.id.view_add_list_pane);
        int[] from = LauncherTest.center(appCell(list, "com.example.maps"));
        int[] to = LauncherTest.center(group.getChildAt(5));
        View layer = launcher.findViewById(R.id.drag_layer);
        touch(layer, MotionEvent.ACTION_DOWN, from[0], from[1]);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        // A small first move within the list, before the finger jumps to the tile.
        touch(layer, MotionEvent.ACTION_MOVE, from[0], from[1] - 20);
        touch(layer, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(layer, MotionEvent.ACTION_UP, to[0], to[1]);
        idle(1000);
        // The drop made a sixth page, index 5, holding only the dragged app.
        assertEquals("com.example.maps", pageApps(launcher, 5));
        // The tile shows a picture of the page, the size of a thumbnail, and no longer the "+".
        ImageView tile = (ImageView) group.getChildAt(5);
        assertEquals(group.getThumbnailWidth(), ((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth());
    }

    /** Presses and lets go of a thumbnail strip arrow, then lets the strip scroll to its end. */
    private static void pressArrow(Launcher launcher, View arrow) {
        // Pressed at (1, 1) in the arrow's own coordinates, then ten 100 ms steps with a drawn
        // frame each, one second in all.
        touch(arrow, MotionEvent.ACTION_DOWN, 1, 1);
        touch(arrow, MotionEvent.ACTION_UP, 1, 1);
        for (int i = 0; i < 10; i++) {
            idle(100);
            draw(launcher);
        }
    }

    /** The thumbnail strip selects a page, scrolls with its arrows, adds a page and opens it. */
    @Test
    public void thumbnailStripSelectsScrollsAddsAndOpensPages() throws Exception {
        Launcher launcher = openEditView();
        View edit = launcher.findViewById(R.id.edit_view);
        ThumbnailGroup group = edit.findViewById(R.id.thumbnail_group);
        // Clicking a page's thumbnail selects it as the drop page without leaving the edit view.
        group.getChildAt(3).performClick();
        assertEquals(3, group.getCurrentDropPage());

        // The home page 2 opened in the middle; two steps right show pages 3, 4 and the "+" tile.
        int step = group.getChildAt(1).getLeft() - group.getChildAt(0).getLeft();
        assertEquals(step, group.getScrollX());
        pressArrow(launcher, edit.findViewById(R.id.thumbnail_next));
        pressArrow(launcher, edit.findViewById(R.id.thumbnail_next));
        // Each arrow press scrolls one step: 1 step at the start plus 2 gives 3.
        assertEquals(3 * step, group.getScrollX());
        pressArrow(launcher, edit.findViewById(R.id.thumbnail_previous));
        pressArrow(launcher, edit.findViewById(R.id.thumbnail_next));

        // The first click on the "+" tile adds a page, so the workspace has six and the new page 5
        // is selected; a second click on the same tile, now a page, closes the edit view and opens
        // that page.
        group.getChildAt(5).performClick();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        assertEquals(6, workspace.getChildCount());
        assertEquals(5, group.getCurrentDropPage());
        group.getChildAt(5).performClick();
        idle(1000);
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(5, workspace.getCurrentScreen());
    }
}
