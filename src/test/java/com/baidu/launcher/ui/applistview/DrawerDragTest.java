/*
 * Drives drags in the drawer with touch events sent to the Launcher's window, using
 * AppListViewTest's helpers to install apps, open the drawer and read the grid. at() turns a spot
 * on a target icon into a finger position; drag() long-presses, moves, holds and releases.
 * reloaded() reads the data back from the database to check what was saved. Each test resets the
 * data singletons first and puts the statics back afterwards.
 */
package com.baidu.launcher.ui.applistview;

import static com.baidu.launcher.ui.applistview.AppListViewTest.icon;
import static com.baidu.launcher.ui.applistview.AppListViewTest.install;
import static com.baidu.launcher.ui.applistview.AppListViewTest.pages;
import static com.baidu.launcher.ui.applistview.AppListViewTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.baidu.launcher.app.LauncherTest.center;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.launcher.BackgroundTestSupport;
import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.ItemInfo;
import com.baidu.launcher.service.BusinessIntentService;
import com.baidu.launcher.stubs.BusinessStub;
import com.baidu.launcher.ui.homeview.CellLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drags in the drawer driven by touch events on the Launcher's window, from a long press to the release. */
@RunWith(RobolectricTestRunner.class)
public class DrawerDragTest {
    private Launcher launcher;
    private AppsCustomizePagedView grid;
    /**
     * The finger's last position, updated by touch().
     */
    private int x;
    private int y;

    @Before
    public void freshData() throws Exception {
        BackgroundTestSupport.resetSingletons(AppsDataManager.class, BusinessManager.class);
    }

    @After
    public void restoreConfig() {
        // A drag reorder leaves listSortType at 4, so it is reset here along with the display
        // mode.
        LauncherConfig.displayMode = 0;
        LauncherConfig.listSortType = 0;
        AppsCustomizePagedView.canSaveData = false;
    }

    /**
     * Every app gets install time 1000, so the name order decides the grid.
     */
    private void start(String... names) throws Exception {
        for (String name : names) {
            install(name, 1000);
        }
        launcher = AppListViewTest.startAndOpen().get();
        grid = ((AppListView) launcher.findViewById(R.id.all_apps_view)).getAppsView();
    }

    /** Lets ms pass, drawing the window each frame as the display does. */
    private void idle(long ms) {
        LauncherTest.idleDrawing(launcher, ms);
    }

    private void touch(int action, int toX, int toY) {
        x = toX;
        y = toY;
        LauncherTest.touchWindow(launcher, action, x, y);
    }

    /**
     * Where the finger goes so that the grid's hit point (a quarter into the drag view, which is
     * a fifth larger than the icon held at its middle) falls at fx, fy of v.
     */
    private static int[] at(View v, float fx, float fy) {
        // quarter is a quarter of the drag view's width, the icon's width times 6/5. For a width
        // of 80: 80*6/5 = 96, and 96/4 = 24. Multiplying before dividing keeps integer division
        // from losing more.
        int[] p = new int[2];
        v.getLocationOnScreen(p);
        int quarter = v.getWidth() * 6 / 5 / 4;
        return new int[] {p[0] + (int) (fx * v.getWidth()) + quarter, p[1] + (int) (fy * v.getHeight()) + quarter};
    }

    /** Long-presses v, moves the finger to p in a few steps, holds it there for ms and lets go. */
    private void drag(View v, int[] p, long ms) {
        // Waiting the long-press timeout plus 50 ms lets the long press fire and the drag begin.
        // The hold of ms lets timed hover actions, such as making a folder or turning a page,
        // happen. The last move before the release refreshes the position after the hold, and 800
        // ms let the drop finish.
        int[] c = center(v);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, c[0] + (p[0] - c[0]) * i / 4, c[1] + (p[1] - c[1]) * i / 4);
        }
        idle(ms);
        touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        idle(800);
    }

    /** The data read again from the database, as the next start reads it. */
    private AppsDataManager reloaded() {
        // Queued saves are run first, so reset re-reads what the drags wrote.
        AppListViewTest.settleData();
        AppsDataManager data = AppsDataManager.getInstance(launcher);
        data.reset();
        return data;
    }

    /**
     * The menu makes a new folder; an app dropped on an app makes a folder of both; one dropped
     * on a folder joins it. A folder renamed in its title edit keeps the new name.
     */
    @Test
    public void dropOnAppMakesFolderAndOnFolderAddsToIt() throws Exception {
        start("Ant", "Bee", "Cat", "Dog", "Eel", "Fox", "Gnu", "Hen");
        // Eel, held 400 ms over the middle of Hen, makes a folder of both; the folder takes the
        // last place.
        drag(icon(grid, "Eel"), at(icon(grid, "Hen"), 0.5f, 0.5f), 400);
        assertEquals(Arrays.asList("Ant", "Bee", "Cat", "Dog", "Fox", "Gnu", "Folder"), titles(grid));
        // Fox dropped on the folder joins it and leaves the top level.
        drag(icon(grid, "Fox"), at(icon(grid, "Folder"), 0.5f, 0.5f), 400);
        assertEquals(Arrays.asList("Ant", "Bee", "Cat", "Dog", "Gnu", "Folder"), titles(grid));

        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_new_folder).performClick();
        idle(500);
        // The menu adds an empty second folder, also titled Folder.
        assertEquals(Arrays.asList("Ant", "Bee", "Cat", "Dog", "Gnu", "Folder", "Folder"), titles(grid));

        // The folder opened is the first Folder found in child order; its panel is the drag
        // layer's last child, and back closes it, keeping the new title.
        icon(grid, "Folder").performClick();
        ViewGroup layer = launcher.findViewById(R.id.drag_layer);
        ((TextView) layer.getChildAt(layer.getChildCount() - 1).findViewById(R.id.folder_title)).setText("Pets");
        launcher.onBackPressed();
        idle(500);

        List<String> saved = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        for (FolderInfo folder : reloaded().getFolders()) {
            names.add(folder.getDisplayName(launcher).toString());
            List<String> apps = new ArrayList<String>();
            for (AppInfo2 app : folder.getContents()) {
                apps.add(app.title.toString());
            }
            apps.sort(null);
            saved.add(apps.toString());
        }
        saved.sort(null);
        // The folders read again hold Eel, Fox and Hen, and nothing, whichever of them was
        // renamed.
        assertEquals("[[Eel, Fox, Hen], []]", saved.toString());
        names.sort(null);
        assertEquals("[Folder, Pets]", names.toString());
    }

    /** A drag puts an app in another cell, also on the next page by the screen's edge; the manual order is kept. */
    @Test
    public void dragReordersAcrossPagesAndKeepsManualOrder() throws Exception {
        String[] names = new String[20];
        for (int i = 0; i < names.length; i++) {
            names[i] = "App " + (char) ('A' + i);
        }
        start(names);
        // At 0.95 of G's width the drop lands after G: A C D E F G B H. A hand drag switches the
        // sort to 4.
        drag(icon(grid, "App B"), at(icon(grid, "App G"), 0.95f, 0.5f), 600);
        assertEquals(Arrays.asList("App A", "App C", "App D", "App E", "App F", "App G", "App B", "App H"),
                titles(grid).subList(0, 8));
        assertEquals(4, LauncherConfig.listSortType);

        // Held by the right edge, the app goes to the next page; the page before takes that page's first app.
        int[] c = center(icon(grid, "App A"));
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        for (int i = 1; i <= 4; i++) {
            // x 315 is by the right edge, where holding turns the page; the loop waits at most 100
            // frames for nextPage to become 1.
            touch(MotionEvent.ACTION_MOVE, c[0] + (315 - c[0]) * i / 4, 200);
        }
        // Off the edge once the page turns: with the drawer's loop on, a longer hold pages on round.
        for (int i = 0; i < 100 && grid.nextPage != 1; i++) {
            idle(16);
        }
        // The finger leaves the edge at once so that no further page turn wraps round before the
        // drop.
        touch(MotionEvent.ACTION_MOVE, 40, 100);
        idle(700);
        touch(MotionEvent.ACTION_MOVE, 40, 100);
        touch(MotionEvent.ACTION_UP, 40, 100);
        idle(800);
        assertEquals(1, grid.getCurrentPage());
        List<List<String>> pages = pages(grid);
        assertEquals("App Q", pages.get(0).get(15));
        assertEquals(Arrays.asList("App A", "App R", "App S", "App T", "Launcher"), pages.get(1));

        List<String> order = titles(grid);
        // Sorted by their saved position, the apps read again match the grid's order, and SORT is
        // stored as 4.
        ArrayList<AppInfo2> apps = reloaded().getApps();
        apps.sort((a, b) -> a.position - b.position);
        List<String> saved = new ArrayList<String>();
        for (AppInfo2 app : apps) {
            saved.add(app.title.toString());
        }
        saved.remove("Launcher");
        assertEquals(order, saved);
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("SORT", -1));
    }

    /**
     * A long press let go without moving ends the drag: the app (in the top row, below the delete
     * zone) and the bottom bar are back, the strip is gone, and a tap on the delete zone's place then
     * uninstalls nothing.
     */
    @Test
    public void longPressLetGoWithoutMovingEndsDrag() throws Exception {
        start("Ant", "Bee", "Cat", "Dog", "Eel");
        View ant = icon(grid, "Ant");
        int[] c = center(ant);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        // The delete zone's place is read while the drag is on.
        int[] zone = center(launcher.findViewById(R.id.delete_zone));
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        idle(800);
        assertEquals(View.VISIBLE, ant.getVisibility());
        assertTrue(launcher.findViewById(R.id.bottom_panel).isShown());
        // The strip's parent is GONE once the drag ends.
        assertEquals(View.GONE, ((View) launcher.findViewById(R.id.thumbnail_group).getParent()).getVisibility());
        // A tap where the zone was starts no uninstaller and removes no app.
        touch(MotionEvent.ACTION_DOWN, zone[0], zone[1]);
        touch(MotionEvent.ACTION_UP, zone[0], zone[1]);
        idle(300);
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
        assertEquals(Arrays.asList("Ant", "Bee", "Cat", "Dog", "Eel"), titles(grid));
    }

    /** An app dragged onto a screen thumbnail of the strip is added to that home page. */
    @Test
    public void dropOnThumbnailAddsAppToThatPage() throws Exception {
        start("Ant", "Bee", "Fox");
        ViewGroup strip = launcher.findViewById(R.id.thumbnail_group);
        View fox = icon(grid, "Fox");
        int[] c = center(fox);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        // The strip of thumbnails shows as soon as the long press starts the drag.
        assertEquals(View.VISIBLE, ((View) strip.getParent()).getVisibility());
        // Child 3 of the strip is the fourth thumbnail, and the workspace's child 3 is the page
        // that receives the app.
        int[] t = center(strip.getChildAt(3));
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, c[0] + (t[0] - c[0]) * i / 4, c[1] + (t[1] - c[1]) * i / 4);
        }
        idle(300);
        touch(MotionEvent.ACTION_UP, t[0], t[1]);
        idle(1000);

        List<String> rows = new ArrayList<String>();
        for (BaseItemInfo item : ItemDatabase.getInstance(launcher).loadItems()) {
            rows.add(item.title + " " + item.container + " " + item.screen);
        }
        // Only one item is saved, Fox with container -100 on screen 3, and the drawer keeps Fox
        // too.
        assertEquals(Arrays.asList("Fox -100 3"), rows);
        CellLayout page = (CellLayout) ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildAt(3);
        assertEquals("Fox", ((AppShortcutInfo) page.getChildAt(0).getTag()).title.toString());
        assertEquals(View.GONE, ((View) strip.getParent()).getVisibility());
        assertTrue(titles(grid).contains("Fox"));
    }

    /**
     * An app dropped on the delete zone is handed to the system's uninstaller and leaves the
     * list once removed; a preset app and a folder leave at once (the folder's apps return).
     */
    @Test
    public void deleteZoneUninstallsAppAndRemovesPresetAndFolder() throws Exception {
        BusinessStub business = BusinessStub.start(new File("stubs/data/business"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("business_url", business.baseUrl()).commit();
            Intent connect = new Intent(app, BusinessIntentService.class).putExtra("type", "connect");
            Robolectric.buildIntentService(BusinessIntentService.class, connect).create().handleIntent();
            Robolectric.buildIntentService(BusinessIntentService.class, connect).create().handleIntent();
            start("Ant", "Dog");
            // Games and Notes are presets from the stub; the two connect runs come before start().
            assertEquals(Arrays.asList("Ant", "Dog", "Games", "Notes"), titles(grid));
            View zone = launcher.findViewById(R.id.delete_zone);

            // The drop on the zone only starts the system's uninstaller for
            // package:com.example.dog, so Dog stays until the package is gone.
            drag(icon(grid, "Dog"), center(zone), 300);
            Intent uninstall = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            assertEquals("com.example.dog", uninstall.getData().getSchemeSpecificPart());
            assertTrue(titles(grid).contains("Dog"));
            // The package's removal and its broadcast take Dog out once the worker settles.
            shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.dog", "com.example.dog.Main"));
            shadowOf(app.getPackageManager()).removePackage("com.example.dog");
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.dog")));
            AppListViewTest.settleData();
            idle(500);
            assertEquals(Arrays.asList("Ant", "Games", "Notes"), titles(grid));

            // A preset leaves at once; Games is a folder, so its apps Chess and Cards join the top
            // level and no uninstaller is started.
            drag(icon(grid, "Notes"), center(zone), 300);
            drag(icon(grid, "Games"), center(zone), 300);
            assertEquals(Arrays.asList("Ant", "Chess", "Cards"), titles(grid));
            assertEquals(null, shadowOf(launcher).getNextStartedActivity());
            // Read again, the preset items left are the folder's apps, now at the top level.
            List<String> presets = new ArrayList<String>();
            for (ItemInfo item : reloaded().getDesktopItems()) {
                presets.add(item.title + " " + item.container);
            }
            presets.sort(null);
            // Read again, only the folder's apps remain, each with container -1000.
            assertEquals(Arrays.asList("Cards -1000", "Chess -1000"), presets);
        } finally {
            business.stop();
        }
    }
}
