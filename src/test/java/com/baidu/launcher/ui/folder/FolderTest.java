/*
 * Tests user folders on the home page and in the dock under Robolectric. Static helpers write a
 * folder of three fake launchable apps straight into ItemDatabase and register those apps with the
 * shadow package manager before the Launcher is built, so the Launcher finds them when it loads.
 * Each test then starts the Launcher and waits for it through started. It opens the folder panel
 * and drives it with clicks, editor actions, injected touch events or the FillFolder editor. It
 * checks the intents started, the views, and what AppsDataManager or ItemDatabase read back.
 */
package com.baidu.launcher.ui.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.baidu.launcher.app.LauncherTest.center;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.config.BitmapLoader;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.ContainerInfo;
import com.baidu.launcher.ui.common.SelectAppItem;
import com.baidu.launcher.ui.common.SelectAppPagedView;
import com.baidu.launcher.ui.common.SelectAppTextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUiAutomation;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    /**
     * The package names also serve as the shortcut titles, and their index is the cell each app
     * takes in the folder, so tests compare the started packages against this array by position.
     */
    static final String[] APPS = {"com.example.chess", "com.example.go", "com.example.poker"};

    /** Saves a folder of the three apps in the first cell of a page (-100) or of the dock (-200). */
    static void saveFolder(long container, int screen) {
        Context context = RuntimeEnvironment.getApplication();
        ItemDatabase db = ItemDatabase.getInstance(context);
        ContainerInfo folder = new ContainerInfo();
        folder.setTitle("Games");
        // The apps below use folder.id as their container, so the folder row must be added before
        // them; app i takes cell (i, 0) of screen 0 inside it, which fixes the order chess, go,
        // poker.
        db.addItem(folder, container, screen, 0, 0, false);
        for (int i = 0; i < APPS.length; i++) {
            AppShortcutInfo app = new AppShortcutInfo();
            app.title = APPS[i];
            app.intent = new Intent(Intent.ACTION_MAIN).setComponent(install(APPS[i]));
            db.addItem(app, folder.id, 0, i, 0, false);
        }
    }

    static ComponentName install(String pkg) {
        // The component is pkg + ".Main", and its MAIN/LAUNCHER filter is what makes the package
        // manager list it as a launchable app.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(cn, filter);
        return cn;
    }

    static String packageOf(Object item) {
        // Cells in the editor carry an AppInfo2, read through componentName, while folder contents
        // are BaseItems, read through the component of their intent; any other object fails the
        // cast.
        return item instanceof AppInfo2 ? ((AppInfo2) item).componentName.getPackageName()
                : ((BaseItem) item).intent.getComponent().getPackageName();
    }

    /** Taps the cells of the view's pages whose app is in one of the packages. */
    static void clickCells(View view, String... pkgs) {
        // The walk goes down through every ViewGroup and only taps SelectAppTextView leaves whose
        // tag item belongs to one of pkgs; other views are ignored.
        if (view instanceof SelectAppTextView) {
            if (Arrays.asList(pkgs).contains(packageOf(((SelectAppItem) view.getTag()).item))) {
                view.performClick();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickCells(((ViewGroup) view).getChildAt(i), pkgs);
            }
        }
    }

    public static Launcher started(ActivityController<Launcher> controller) throws Exception {
        // Waiting on an empty task submitted to the background executor lets the executor reach
        // it, and idling the main looper afterwards runs what that work posted back, so callers
        // see the Launcher after its start-up work.
        LauncherApplication.backgroundExecutor.submit(new Runnable() {
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static UserFolder openPanel(Launcher launcher) {
        // The folder panel is taken to be the drag layer's topmost child once the click's posted
        // work has run; the cast fails if anything else sits on top.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layer = launcher.findViewById(R.id.drag_layer);
        return (UserFolder) layer.getChildAt(layer.getChildCount() - 1);
    }

    /** A touch at x, y on the screen, delivered as the system delivers it. */
    private static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both times are now and the meta state is 0; the event goes to the window rather than to
        // one view, so hit testing and parent intercepts decide which view handles it.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        ShadowUiAutomation.injectInputEvent(ev);
        ev.recycle();
    }

    /** The picture a drawable draws at its own size. */
    static Bitmap drawn(Drawable d) {
        // createBitmap rejects sizes of zero or less, so this only works for drawables with an
        // intrinsic size.
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    /**
     * A home folder opens on a tap and starts each of its apps once; a rename through the
     * title edit survives a restart, after which the icon still shows its items' previews; an item
     * long-pressed and dragged out lands on home, and the cell it leaves opens the folder editor.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensLaunchesRenamesAndDragsOut() throws Exception {
        int home = LauncherConfig.homeScreen;
        // The folder row must exist before the Launcher is built, because the Launcher reads its
        // items when it starts.
        saveFolder(-100L, home);
        // The screen is being touched: the Launcher's window starts in touch mode.
        new Instrumentation().setInTouchMode(true);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = started(controller);

        ViewGroup page = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildAt(home);
        FolderIcon icon = (FolderIcon) page.getChildAt(0);
        icon.performClick();
        UserFolder panel = openPanel(launcher);
        for (int i = 0; i < APPS.length; i++) {
            // The row id passed equals the position; each tap must start exactly one activity,
            // which is why getNextStartedActivity must return null right after the expected one.
            panel.contentGrid.performItemClick(panel.contentGrid.getChildAt(i), i, i);
            assertEquals(APPS[i], shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
            assertNull(shadowOf(launcher).getNextStartedActivity());
        }

        panel.titleEdit.requestFocus();
        panel.titleEdit.setText("Work");
        // DONE is sent to the focused title field, and the new title must reach the home icon's
        // text at once, without reopening the folder.
        panel.titleEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Work", icon.getText().toString());

        int[] at = new int[2];
        panel.contentGrid.getChildAt(0).getLocationOnScreen(at);
        // The press lands 5 pixels inside the first cell, and the idle covers the tap timeout plus
        // the long-press timeout plus 50 ms, so the long press fires while the finger is still
        // down.
        touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()
                + ViewConfiguration.getLongPressTimeout() + 50));
        page.getLocationOnScreen(at);
        // The last cell of the page: the delete zone shows over the top while an item is dragged.
        int x = at[0] + page.getWidth() - 10;
        int y = at[1] + page.getHeight() - 10;
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The folder's ContainerInfo is the icon's tag; it must count 2 after chess leaves.
        assertEquals(2, ((ContainerInfo) icon.getTag()).getItemCount());
        // The cell after the two items left, which showed the third, now opens the folder editor.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is the cell right after the two remaining items; the id is passed as 0.
        panel.contentGrid.performItemClick(panel.contentGrid.getChildAt(2), 2, 0);
        assertEquals(FillFolder.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // recreate tears the activity down and builds it again from saved data, so the checks
        // below show what was persisted, not what was held in memory.
        controller.recreate();
        started(controller);
        String found = "";
        for (Object item : AppsDataManager.getInstance(launcher).preloadHomeData()) {
            BaseItemInfo info = (BaseItemInfo) item;
            if (info.container == -100L) {
                // Home rows are listed as "title(count) " for folders and "title " for anything
                // else, so "Work(2) com.example.chess " shows both the saved rename and the item
                // that was dragged out.
                found += info instanceof ContainerInfo ? ((ContainerInfo) info).getTitle() + "("
                        + ((ContainerInfo) info).getItemCount() + ") " : info.title + " ";
            }
        }
        assertEquals("Work(2) com.example.chess ", found);
        page = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.workspace)).getChildAt(home);
        // After the reload the folder may no longer be the page's first child, so whichever of the
        // first two children is the FolderIcon is used.
        icon = (FolderIcon) (page.getChildAt(0) instanceof FolderIcon ? page.getChildAt(0) : page.getChildAt(1));
        // An empty folder's icon serves as the reference; NATIVE graphics draw real pixels, so
        // sameAs compares content and a difference means the restored icon shows previews.
        Bitmap bare = drawn(BitmapLoader.loadIcon(launcher, new ContainerInfo(), false));
        assertFalse(drawn(icon.getCompoundDrawables()[1]).sameAs(bare));
    }

    /** A folder in the dock opens on a tap, and each of its apps starts once. */
    @Test
    public void dockFolderOpensAndLaunches() throws Exception {
        // -200 puts the folder in the dock, on screen 0.
        saveFolder(-200L, 0);
        Launcher launcher = started(Robolectric.buildActivity(Launcher.class).setup());
        ViewGroup dock = launcher.findViewById(R.id.dockbar);
        View folder = null;
        // The last dock child tagged with a ContainerInfo is used; if none is found, folder stays
        // null and center fails.
        for (int i = 0; i < dock.getChildCount(); i++) {
            if (dock.getChildAt(i).getTag() instanceof ContainerInfo) {
                folder = dock.getChildAt(i);
            }
        }
        int[] p = center(folder);
        // DOWN and UP with no idle between them are delivered as a tap, not a long press.
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        UserFolder panel = openPanel(launcher);
        for (int i = 0; i < APPS.length; i++) {
            panel.contentGrid.performItemClick(panel.contentGrid.getChildAt(i), i, i);
            assertEquals(APPS[i], shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
            assertNull(shadowOf(launcher).getNextStartedActivity());
        }
    }

    /** An app long-pressed on home and dropped onto a home folder icon joins the folder. */
    @Test
    public void appDroppedOnHomeFolderJoinsIt() throws Exception {
        int home = LauncherConfig.homeScreen;
        saveFolder(-100L, home);
        // Mail sits at cell (2, 1) of the same page as the folder.
        LauncherTest.installOnHome("com.example.mail", home, 2, 1);
        new Instrumentation().setInTouchMode(true);
        Launcher launcher = started(Robolectric.buildActivity(Launcher.class).setup());
        ViewGroup page = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildAt(home);
        // The child order is not assumed, so the FolderIcon and the mail view are told apart by
        // type.
        View icon = page.getChildAt(0) instanceof FolderIcon ? page.getChildAt(0) : page.getChildAt(1);
        View mailView = page.getChildAt(0) == icon ? page.getChildAt(1) : page.getChildAt(0);

        int[] p = center(mailView);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()
                + ViewConfiguration.getLongPressTimeout() + 50));
        p = center(icon);
        touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        shadowOf(Looper.getMainLooper()).idle();
        // Mail's view must be gone from the page, and the database must keep only the folder as a
        // top-level row, with mail appended after the three apps.
        assertNull(mailView.getParent());
        List<BaseItemInfo> saved = ItemDatabase.getInstance(launcher).loadItems();
        assertEquals(1, saved.size());
        String found = ((ContainerInfo) saved.get(0)).getTitle() + ":";
        for (AppShortcutInfo app : ((ContainerInfo) saved.get(0)).getContents()) {
            found += " " + app.title;
        }
        assertEquals("Games: com.example.chess com.example.go com.example.poker mail", found);
    }

    /**
     * The add cell of an open folder opens FillFolder with the folder's apps ticked; after
     * one is unticked, another app ticked, a rename and OK, the folder holds exactly the ticked
     * apps under the new name, which its icon on home shows.
     */
    @Test
    public void fillFolderSavesTickedAppsAndTitle() throws Exception {
        int home = LauncherConfig.homeScreen;
        saveFolder(-100L, home);
        // AsyncTasks now run on the calling thread as soon as they are executed, so their results
        // are ready without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Launcher launcher = started(Robolectric.buildActivity(Launcher.class).setup());
        // Tetris is installed only after the Launcher started, so it reaches the app list only
        // through the PACKAGE_ADDED broadcast.
        install("com.example.tetris");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tetris")));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast's work also runs on the "apps-data-manager" looper, which must be idled as
        // well before FillFolder lists the apps.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("apps-data-manager".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        ViewGroup page = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildAt(home);
        page.getChildAt(0).performClick();
        UserFolder panel = openPanel(launcher);
        // Position APPS.length (3) is the add cell after the three apps, and it must start
        // FillFolder.
        panel.contentGrid.performItemClick(panel.contentGrid.getChildAt(APPS.length), APPS.length, 0);

        Intent editor = shadowOf(launcher).getNextStartedActivity();
        FillFolder fill = Robolectric.buildActivity(FillFolder.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SelectAppPagedView pages = fill.findViewById(R.id.fill_folder_panel);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Each page is filled as it comes into view.
            pages.loadPage(i, true);
            // Go is ticked on opening because it is in the folder, so this tap unticks it, while
            // tetris gets ticked; chess and poker stay as they were.
            clickCells(pages.getPageAt(i), "com.example.go", "com.example.tetris");
        }
        fill.titleEdit.requestFocus();
        fill.titleEdit.setText("Board");
        fill.titleEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        fill.findViewById(R.id.fill_folder_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Here the folder is the page's first child, and its text must show the new title.
        assertEquals("Board", ((FolderIcon) page.getChildAt(0)).getText().toString());

        String found = "";
        for (Object item : AppsDataManager.getInstance(launcher).preloadHomeData()) {
            if (item instanceof ContainerInfo) {
                found += ((ContainerInfo) item).getTitle() + ":";
                for (AppShortcutInfo app : ((ContainerInfo) item).getContents()) {
                    found += " " + packageOf(app);
                }
            }
        }
        // The folder must hold exactly the ticked apps, with tetris after the two apps that
        // stayed.
        assertEquals("Board: com.example.chess com.example.poker com.example.tetris", found);
    }
}
