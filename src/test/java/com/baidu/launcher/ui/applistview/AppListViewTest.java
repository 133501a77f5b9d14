/*
 * Robolectric tests that put fake launchable apps into the shadow package manager, start the
 * Launcher, open the drawer and check what it shows and does through menus, dialogs, broadcasts
 * and stub servers. The static helpers here (install, startAndOpen, open, waitLoaded, pages,
 * titles, icon, settleData) are also used by DrawerDragTest. Apps must be installed before
 * start(), because the drawer reads them when it is opened. After a tap or broadcast, the main
 * looper is idled and the data worker's looper is settled, often in that order and more than once,
 * so queued work lands before the assertions. Before each test the data and business singletons
 * are reset, and after it the static settings are put back, because statics outlive a test.
 */
package com.baidu.launcher.ui.applistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.launcher.BackgroundTestSupport;
import com.baidu.launcher.R;
import com.baidu.launcher.app.HomeAppearanceSetting;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.service.BusinessIntentService;
import com.baidu.launcher.stubs.AppStoreStub;
import com.baidu.launcher.stubs.BusinessStub;
import com.baidu.launcher.ui.common.PagedViewCellLayout;
import com.baidu.launcher.ui.homeview.DockBar;

import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app drawer's jobs run from the dock's all-apps button, the menu key and the drawer's buttons. */
@RunWith(RobolectricTestRunner.class)
public class AppListViewTest {
    /**
     * Set by start(); tests that never call start() leave them null.
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    private AppListView drawer;

    @Before
    public void freshData() throws Exception {
        // Without this reset, a cached AppsDataManager or BusinessManager would still hold the
        // apps and presets of the test before.
        BackgroundTestSupport.resetSingletons(AppsDataManager.class, BusinessManager.class);
    }

    /** The settings are static: the next test starts from the defaults again. */
    @After
    public void restoreConfig() {
        // These are the statics that the tests change through the sort, display and loop menus;
        // drags also set listSortType to 4.
        LauncherConfig.displayMode = 0;
        LauncherConfig.listSortType = 0;
        LauncherConfig.iconSortMode = 0;
        LauncherConfig.hasUsedIndexMode = false;
        LauncherConfig.loopScrollEnabled = true;
        AppsCustomizePagedView.canSaveData = false;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app with a launcher activity, its label and its install time. */
    static void install(String label, long time) {
        // The package comes from the label, lowercased with spaces removed: "App A" gives
        // com.example.appa and "Mail" gives com.example.mail, which the tests use in component
        // names. Two labels that differ only in case or spaces would share a package.
        String pkg = "com.example." + label.toLowerCase().replace(" ", "");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The install time is what the install-time sort orders by; most tests give every app
        // 1000, so the name sort decides their order.
        info.firstInstallTime = time;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The activity "<package>.Main" gets the label as its non-localized label, and the drawer
        // shows that label as the icon title.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        // A MAIN filter with the LAUNCHER category makes a query for launcher activities return
        // this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(cn, filter);
        } catch (Exception e) {
            // The checked exception is wrapped so that callers need no throws clause and a failure
            // still fails the test.
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs the main looper's tasks that fall due within the next second of the fake clock,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the Launcher (in touch mode, as a finger starts it) and opens the drawer with the all-apps button. */
    static ActivityController<Launcher> startAndOpen() throws Exception {
        // Touch mode is set before the activity is built, so its views are created in touch mode.
        new android.app.Instrumentation().setInTouchMode(true);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        // get() blocks until the empty task has run on the background executor; the main looper is
        // then idled so that work posted back from there is handled before the drawer opens.
        LauncherApplication.backgroundExecutor.submit(new Runnable() {
            public void run() {
            }
        }).get();
        idle();
        open(controller.get());
        return controller;
    }

    static AppListView open(Launcher launcher) throws Exception {
        DockBar dock = launcher.findViewById(R.id.dockbar);
        // The dock's last item is clicked as the all-apps button; the drawer's apps are then
        // waited for, since they load off the main thread.
        dock.items.get(dock.items.size() - 1).performClick();
        return waitLoaded(launcher);
    }

    /** Waits for the drawer's load of the apps. */
    static AppListView waitLoaded(Launcher launcher) throws Exception {
        final AppListView drawer = launcher.findViewById(R.id.all_apps_view);
        // waitFor polls until dataLoaded is true; the idle afterwards runs the main-thread work
        // that the load posted, so the grid is filled before it is read.
        BackgroundTestSupport.waitFor(() -> drawer.dataLoaded);
        idle();
        return drawer;
    }

    private void start() throws Exception {
        controller = startAndOpen();
        launcher = controller.get();
        drawer = launcher.findViewById(R.id.all_apps_view);
    }

    /** The grid's titles page by page, each page in cell order. */
    static List<List<String>> pages(AppsCustomizePagedView grid) {
        // Each cell is keyed by cellY * appCountOneLine + cellX, so with four per line the cell at
        // x 1, y 2 gets 2*4+1 = 9. The TreeMap then yields titles in reading order, whatever the
        // order of the page's children.
        List<List<String>> pages = new ArrayList<List<String>>();
        for (int p = 0; p < grid.getChildCount(); p++) {
            ViewGroup cells = ((PagedViewCellLayout) grid.getPageAt(p)).getChildrenLayout();
            TreeMap<Integer, String> titles = new TreeMap<Integer, String>();
            for (int i = 0; i < cells.getChildCount(); i++) {
                PagedViewCellLayout.LayoutParams lp = (PagedViewCellLayout.LayoutParams) cells.getChildAt(i).getLayoutParams();
                titles.put(lp.cellY * grid.getAppCountOneLine() + lp.cellX, ((TextView) cells.getChildAt(i)).getText().toString());
            }
            pages.add(new ArrayList<String>(titles.values()));
        }
        return pages;
    }

    static List<String> titles(AppsCustomizePagedView grid) {
        List<String> all = new ArrayList<String>();
        for (List<String> page : pages(grid)) {
            all.addAll(page);
        }
        // The grid also lists an entry titled Launcher (it sits last on the final page in
        // DrawerDragTest); remove drops only its first match, so the lists compare the installed
        // apps alone.
        all.remove("Launcher");
        return all;
    }

    /** The grid's icon with that title. */
    static View icon(AppsCustomizePagedView grid, String title) {
        // Pages and children are scanned in child order, not cell order, and the first match is
        // returned. With two icons of one title, as with two folders both called Folder, the first
        // child found wins.
        for (int p = 0; p < grid.getChildCount(); p++) {
            ViewGroup cells = ((PagedViewCellLayout) grid.getPageAt(p)).getChildrenLayout();
            for (int i = 0; i < cells.getChildCount(); i++) {
                if (title.equals(((TextView) cells.getChildAt(i)).getText().toString())) {
                    return cells.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no " + title);
    }

    /** Opens the drawer's menu with the menu key and taps the entry. */
    private void menu(int entry) {
        // The menu key goes to the Launcher as a key-up event; the popup window shown last is the
        // drawer's menu, and its entry is clicked by id.
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        idle();
    }

    /** Taps entry which of the single-choice list of the dialog shown last. */
    private static void choose(int which) {
        // The dialog's ListView is found in its decor view. The click passes the adapter's view
        // for that position, with position and id both equal to which.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        idle();
    }

    /**
     * Depth-first and pre-order: v itself is tested first, and the first match down the tree is
     * returned, or null when there is none. The loop ends at once for a view that is not a
     * ViewGroup.
     */
    private static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), c);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the data worker run the saves it was given. */
    static void settleData() {
        // Idles only the looper of the thread named apps-data-manager, running the messages queued
        // there. If no such thread exists, nothing runs.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("apps-data-manager".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0; the event is recycled once
        // dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** A finger swiped across the drawer's window from x to toX; the page snap then runs to its end. */
    private void swipe(int x, int toX) {
        // The events go to the decor view so they pass through the window's whole view tree. Row
        // 380 is fixed; from 280 to 40 the six moves step x down 40 at a time (240, 200, 160, 120,
        // 80, 40).
        View window = launcher.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, x, 380);
        for (int i = 1; i <= 6; i++) {
            touch(window, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 6, 380);
        }
        touch(window, MotionEvent.ACTION_UP, toX, 380);
        // 60 frames of 16 ms (960 ms in all), with computeScroll called each frame, let the page
        // snap's scroller reach its end before the page is read.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.getAppsView().computeScroll();
        }
    }

    /** The all-apps button opens the drawer with every installed app on its pages; back and home close it. */
    @Test
    public void allAppsOpensEveryAppOnPagesAndBackOrHomeCloses() throws Exception {
        // Twenty apps with one install time are listed by name; at 16 a page they fill page 0 and
        // spill onto page 1.
        List<String> names = new ArrayList<String>();
        for (char c = 'A'; c <= 'T'; c++) {
            names.add("App " + c);
            install("App " + c, 1000);
        }
        start();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        List<List<String>> pages = pages(drawer.getAppsView());
        assertEquals(2, pages.size());
        assertEquals(16, pages.get(0).size());
        assertEquals(names, titles(drawer.getAppsView()));
        // A swipe to the left shows the second page.
        swipe(280, 40);
        assertEquals(1, drawer.getAppsView().getCurrentPage());

        // Back closes the drawer and shows home again.
        launcher.onBackPressed();
        idle();
        assertFalse(drawer.isShown());
        assertTrue(launcher.findViewById(R.id.home).isShown());

        open(launcher);
        assertTrue(drawer.isShown());
        // A new MAIN/HOME intent reaches the running activity as the home key does, and it closes
        // the drawer as well.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        idle();
        assertFalse(drawer.isShown());
        assertTrue(launcher.findViewById(R.id.home).isShown());
    }

    /**
     * With the appearance screen's drawer loop on (the default), a swipe past either end
     * of the drawer's pages wraps to the other end; unticked, neither end wraps.
     */
    @Test
    public void drawerLoopSettingWrapsBothWaysOrNeither() throws Exception {
        for (char c = 'A'; c <= 'T'; c++) {
            install("App " + c, 1000);
        }
        start();
        AppsCustomizePagedView grid = drawer.getAppsView();
        // A swipe to the right on page 0 wraps to the last page, 1, whose scroll offset is one
        // grid width; a swipe to the left from there wraps back to offset 0.
        swipe(40, 280);
        assertEquals(1, grid.getCurrentPage());
        assertEquals(grid.getWidth(), grid.getScrollX());
        swipe(280, 40);
        assertEquals(0, grid.getCurrentPage());
        assertEquals(0, grid.getScrollX());

        // The drawer is closed before the settings screen is built. A click on app_list_loop flips
        // the loop from its default on to off.
        launcher.onBackPressed();
        HomeAppearanceSetting settings = Robolectric.buildActivity(HomeAppearanceSetting.class).setup().get();
        settings.findPreference("app_list_loop").performClick(settings.getPreferenceScreen());
        open(launcher);
        // With the loop off, a swipe to the right on page 0 stays put. Of the two swipes to the
        // left, the first reaches page 1 and the second finds no page past it.
        swipe(40, 280);
        assertEquals(0, grid.getCurrentPage());
        assertEquals(0, grid.getScrollX());
        swipe(280, 40);
        swipe(280, 40);
        assertEquals(1, grid.getCurrentPage());
        assertEquals(grid.getWidth(), grid.getScrollX());
    }

    /** The menu's sort orders the grid by name, install time or usage, and the index list too; the choices are kept. */
    @Test
    public void sortOrdersGridAndListAndIsKept() throws Exception {
        // The install times are Camera 3000, Mail 1000 and Books 2000, so the default name order
        // Books, Camera, Mail differs from the install-time order.
        install("Camera", 3000);
        install("Mail", 1000);
        install("Books", 2000);
        start();
        assertEquals(Arrays.asList("Books", "Camera", "Mail"), titles(drawer.getAppsView()));

        menu(R.id.menu_icon_sort);
        // The choices are light on the dialog's dark panel.
        ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        TextView byName = (TextView) choices.getAdapter().getView(0, null, choices);
        // A luminance above 0.5 means the text colour is light.
        assertTrue(Color.luminance(byName.getCurrentTextColor()) > 0.5f);
        // Choice 1 orders by install time, newest first: Camera 3000, Books 2000, Mail 1000.
        choose(1);
        assertEquals(Arrays.asList("Camera", "Books", "Mail"), titles(drawer.getAppsView()));
        // Two taps on Mail count two launches while the others stay at 0, so choice 2, the usage
        // sort, puts Mail first.
        icon(drawer.getAppsView(), "Mail").performClick();
        icon(drawer.getAppsView(), "Mail").performClick();
        menu(R.id.menu_icon_sort);
        choose(2);
        assertEquals("Mail", titles(drawer.getAppsView()).get(0));

        // The drawer reloads on the switch to the index list, hence waitLoaded; the sort choice
        // that follows applies to the index list.
        menu(R.id.menu_index_mode);
        waitLoaded(launcher);
        menu(R.id.menu_icon_sort);
        choose(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher);
        // Both choices are stored as 2, under SORT and under index_sort.
        assertEquals(2, prefs.getInt("SORT", -1));
        assertEquals(2, prefs.getInt("index_sort", -1));
        // Zeroing both statics before load shows that load reads them back from the stored
        // preferences.
        LauncherConfig.listSortType = 0;
        LauncherConfig.iconSortMode = 0;
        LauncherConfig.load(launcher);
        assertEquals(2, LauncherConfig.listSortType);
        assertEquals(2, LauncherConfig.iconSortMode);
    }

    /** The menu switches to the A-Z index list (index bar, pinned section header) and back to the grid. */
    @Test
    public void switchesBetweenGridAndIndexList() throws Exception {
        // Mail and Map both fall under M, so the M section holds two entries, Mail first by name.
        for (String name : new String[] {"Ant", "Bee", "Cat", "Dog", "Eel", "Fox", "Gnu", "Hen", "Mail", "Map", "Owl", "Pig", "Ram", "Yak"}) {
            install(name, 1000);
        }
        start();
        menu(R.id.menu_index_mode);
        waitLoaded(launcher);
        menu(R.id.menu_icon_sort);
        choose(0);
        HeaderListView list = launcher.findViewById(R.id.apps_indexlistview);
        IndexView bar = launcher.findViewById(R.id.apps_indexview);
        assertTrue(list.isShown());
        assertFalse(drawer.getAppsView().isShown());
        assertTrue(bar.isShown());
        // The index list is stored as display_mode 3; the grid is stored as 0.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("display_mode", -1));
        // The adapter's items include the section letters themselves, so item 0 is the header A.
        assertEquals("A", list.getAdapter().getItem(0));

        // The finger on the bar's M jumps to that section; its header stays pinned on top.
        int m = Arrays.asList(IndexView.SECTIONS).indexOf("M");
        // y is the middle of M's band on the bar; with M at index 12 of 26 sections and a 520 px
        // bar, y = 12.5 * 520 / 26 = 250.
        float y = (m + 0.5f) * bar.getHeight() / IndexView.SECTIONS.length;
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        // The letter indicator shows only while the finger is down on the bar.
        assertTrue(launcher.findViewById(R.id.apps_indexIndicator).isShown());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y);
        idle();
        // After the release, the list's first visible item is the M header, the pinned header
        // reads M, and the child after it is Mail.
        assertEquals("M", list.getAdapter().getItem(list.getFirstVisiblePosition()));
        assertEquals("M", drawer.adapter.getHeaderView().getText().toString());
        assertEquals("Mail", ((TextView) list.getChildAt(1)).getText().toString());

        menu(R.id.menu_grid_mode);
        waitLoaded(launcher);
        assertTrue(drawer.getAppsView().isShown());
        assertFalse(list.isShown());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("display_mode", -1));
    }

    /** Hiding apps: the picked apps leave the grid on confirm and stay hidden; cancel undoes the picks. */
    @Test
    public void hidesPickedAppsOnConfirmAndUndoesOnCancel() throws Exception {
        install("Books", 1000);
        install("Camera", 1000);
        install("Mail", 1000);
        install("Zoo", 1000);
        start();
        AppsCustomizePagedView grid = drawer.getAppsView();
        // In hide mode the hideapp panel is shown, and taps pick icons instead of starting them,
        // so no activity is started.
        menu(R.id.menu_hide_app);
        assertTrue(launcher.findViewById(R.id.hideapp).isShown());
        icon(grid, "Camera").performClick();
        icon(grid, "Zoo").performClick();
        idle();
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
        Button done = launcher.findViewById(R.id.hideapp_true_btn);
        // The confirm button shows the count of picks after its label, here (2).
        assertEquals(launcher.getString(R.string.rename_action) + "(2)", done.getText().toString());
        done.performClick();
        idle();
        assertEquals(Arrays.asList("Books", "Mail"), titles(grid));
        // After the confirm, the bottom panel returns in place of the hide panel.
        assertTrue(launcher.findViewById(R.id.bottom_panel).isShown());

        // Editing again shows the hidden ones; a pick that is cancelled changes nothing.
        menu(R.id.menu_hide_app);
        // In edit mode the grid lists the hidden apps again, so all four show.
        assertEquals(Arrays.asList("Books", "Camera", "Mail", "Zoo"), titles(grid));
        icon(grid, "Camera").performClick();
        icon(grid, "Books").performClick();
        launcher.findViewById(R.id.hideapp_cancel_btn).performClick();
        idle();
        assertEquals(Arrays.asList("Books", "Mail"), titles(grid));

        // The choice was saved: the apps read again from the database are still hidden.
        settleData();
        AppsDataManager data = AppsDataManager.getInstance(launcher);
        data.reset();
        List<String> hidden = new ArrayList<String>();
        for (AppInfo2 app : data.getApps()) {
            if (!app.visible) {
                hidden.add(app.title.toString());
            }
        }
        hidden.sort(null);
        assertEquals(Arrays.asList("Camera", "Zoo"), hidden);
    }

    /**
     * With no store list and no search app, the market button offers the app store's download
     * (over https from the built-in host; from the app-store host when set) and installs it when
     * complete; the strategy's store list offers its store; an installed search app is started; the
     * search button opens the search.
     */
    @Test
    public void marketButtonDownloadsAndInstallsStoreAndSearchOpens() throws Exception {
        AppStoreStub store = AppStoreStub.start(new File("stubs/data/appstore"));
        BusinessStub business = BusinessStub.start(new File("stubs/data/business"));
        // Notes each address off this machine that is asked for and answers as if offline.
        final List<URI> asked = Collections.synchronizedList(new ArrayList<URI>());
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                if ("127.0.0.1".equals(uri.getHost())) {
                    return null;
                }
                asked.add(uri);
                throw new IllegalStateException("offline");
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        try {
            // The business URL is stored before start() so that the Launcher talks to the stub.
            PreferenceManager.getDefaultSharedPreferences(app()).edit()
                    .putString("business_url", business.baseUrl()).commit();
            start();
            // With no app store URL set, confirming the dialog makes the download go to a built-in
            // host. Only its scheme is checked, and the cache is removed once it has been asked.
            launcher.findViewById(R.id.app_market).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            BackgroundTestSupport.waitFor(() -> !asked.isEmpty());
            assertEquals("https", asked.get(0).getScheme());
            ResponseCache.setDefault(null);

            // Once app_store_url points at the stub, the download is served locally.
            PreferenceManager.getDefaultSharedPreferences(app()).edit()
                    .putString("app_store_url", store.baseUrl() + "/store/AppStore_Android.apk").commit();
            launcher.findViewById(R.id.app_market).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(launcher.getString(R.string.download_shoujizhushou_msg),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Completing the download starts an install intent for the APK. Its file being as long
            // as the stub's file shows the whole file arrived.
            Intent install = waitForStart();
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            assertEquals(new File("stubs/data/appstore/AppStore_Android.apk").length(), apk.length());

            // The strategy's store list (one store) offers that store's download.
            Intent connect = new Intent(app(), BusinessIntentService.class).putExtra("type", "connect");
            // Running the connect job loads the stub's strategy, whose one store replaces the
            // built-in offer on the next click, with its name in the message.
            Robolectric.buildIntentService(BusinessIntentService.class, connect).create().handleIntent();
            launcher.findViewById(R.id.app_market).performClick();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(String.format(launcher.getString(R.string.confirm_to_install), "App Store"),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            install = waitForStart();
            assertTrue(install.getData().getPath().endsWith("App Store_2.apk"));

            // The search button starts the component asserted below.
            launcher.findViewById(R.id.app_search).performClick();
            assertEquals(new ComponentName("com.baidu.searchbox", "com.baidu.searchbox.SearchActivity"),
                    shadowOf(launcher).getNextStartedActivity().getComponent());
        } finally {
            ResponseCache.setDefault(null);
            store.stop();
            business.stop();
        }
    }

    /**
     * peek waits without taking the intent; get then takes it, so the next wait sees only a later
     * start.
     */
    private Intent waitForStart() throws Exception {
        BackgroundTestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * A tap on an app starts it and counts the launch; a preset app, drawn at the icon size,
     * is fetched through BusinessManager until installed, then started; its install takes its place.
     */
    @Test
    public void tapStartsAppAndPresetAppIsFetched() throws Exception {
        // Mail is real; Games and Notes come from the business stub's data once the connect job
        // has run before start().
        install("Mail", 1000);
        BusinessStub business = BusinessStub.start(new File("stubs/data/business"));
        try {
            PreferenceManager.getDefaultSharedPreferences(app()).edit()
                    .putString("business_url", business.baseUrl()).commit();
            Intent connect = new Intent(app(), BusinessIntentService.class).putExtra("type", "connect");
            Robolectric.buildIntentService(BusinessIntentService.class, connect).create().handleIntent();
            Robolectric.buildIntentService(BusinessIntentService.class, connect).create().handleIntent();
            start();
            AppsCustomizePagedView grid = drawer.getAppsView();
            assertEquals(Arrays.asList("Games", "Mail", "Notes"), titles(grid));

            // A tap starts Mail's activity and raises its launch count on the icon's AppInfo2 tag
            // to 1.
            icon(grid, "Mail").performClick();
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());
            assertEquals(1, ((AppInfo2) icon(grid, "Mail").getTag()).launchCount);

            // Notes is a preset with no package yet, so the tap opens its APK URL on the stub with
            // ACTION_VIEW. Its icon is drawn as wide as Mail's.
            icon(grid, "Notes").performClick();
            started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(business.baseUrl() + "/apk/notes.apk", started.getDataString());
            assertEquals(((TextView) icon(grid, "Mail")).getCompoundDrawables()[1].getBounds().width(),
                    ((TextView) icon(grid, "Notes")).getCompoundDrawables()[1].getBounds().width());

            // Once Notes is installed, the same tap starts its real activity.
            install("Notes", 2000);
            icon(grid, "Notes").performClick();
            assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
                    shadowOf(launcher).getNextStartedActivity().getComponent());
            // The main looper hands the package-added broadcast to the data worker, the worker
            // saves, and the main looper applies the result; the three steps run in that order.
            // Notes then appears once and is no longer a preset.
            app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
            idle();
            settleData();
            idle();
            assertEquals(Arrays.asList("Games", "Mail", "Notes"), titles(grid));
            assertFalse(((AppInfo2) icon(grid, "Notes").getTag()).isPreset);
        } finally {
            business.stop();
        }
    }

    /** The apps on an unmounted SD card leave the grid and come back when it is mounted. */
    @Test
    public void appsOfUnmountedCardLeaveTheGridAndComeBack() throws Exception {
        install("Maps", 1000);
        install("Radio", 1000);
        start();
        String[] card = {"com.example.radio"};
        // The unavailable broadcast names only com.example.radio, so Radio leaves the grid and
        // Maps stays.
        launcher.sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, card));
        idle();
        settleData();
        idle();
        assertEquals(List.of("Maps"), titles(drawer.getAppsView()));
        launcher.sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, card));
        idle();
        settleData();
        // The apps of the mounted card come back through an asynchronous reload, so the titles are
        // polled rather than read once.
        BackgroundTestSupport.waitFor(() -> titles(drawer.getAppsView()).equals(List.of("Maps", "Radio")));
    }
}
