/*
 * Tests dragging on the Launcher: every gesture is sent as touch events to its window, and frames
 * are drawn while time passes, so long presses, edge scrolling and drop animations run as on a
 * device. Helpers save home and dock rows before the Launcher starts and remember where the finger
 * is in x and y, so that press, moveTo and release can be chained into one drag. Results are read
 * both from the views and from ItemDatabase, through row, place, shown and saved. A shadow
 * AppWidgetHost records the widget ids the launcher gives back.
 */
package com.baidu.launcher.ui.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static com.baidu.launcher.app.LauncherTest.center;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.ContainerInfo;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.data.model.WidgetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowToast;

/** Drags driven by touch events on the Launcher's window, from a long press to the release. */
@RunWith(RobolectricTestRunner.class)
public class DragDropTest {
    /**
     * Set by each test once its Launcher has started; the helpers below use it.
     */
    private Launcher launcher;
    /**
     * The finger's last position: moveTo starts from it and release lifts the finger there.
     */
    private int x;
    private int y;

    /** Records the widget ids that the launcher gives back to the system. */
    @Implements(AppWidgetHost.class)
    public static class RecordingHost extends ShadowAppWidgetHost {
        /**
         * The test polls this list while it sleeps, so the id may be recorded from another thread;
         * the synchronized list keeps that read consistent, and being static it holds ids from
         * every run in the JVM.
         */
        static final List<Integer> deleted = Collections.synchronizedList(new ArrayList<Integer>());

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            // Nothing is passed on to the shadow host; the id is only recorded.
            deleted.add(appWidgetId);
        }
    }

    /** A 2 by 1 system widget saved on a home cell. */
    private static WidgetItem widgetOnHome(int id, int screen, int cellX, int cellY) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
        // The widget id is bound to a provider first, so the launcher finds a system widget when
        // it loads the 2 by 1 row saved with container -100.
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addBoundWidget(id, info);
        WidgetItem widget = new WidgetItem(id);
        widget.spanX = 2;
        widget.spanY = 1;
        ItemDatabase.getInstance(RuntimeEnvironment.getApplication()).addItem(widget, -100L, screen, cellX, cellY,
                false);
        return widget;
    }

    /** Lets ms pass, drawing the window each frame as the display does (page scrolls advance so). */
    private void idle(long ms) {
        LauncherTest.idleDrawing(launcher, ms);
    }

    private void touch(int action, int toX, int toY) {
        // The position is kept before the event is sent, so the next move and the release start
        // from here.
        x = toX;
        y = toY;
        LauncherTest.touchWindow(launcher, action, x, y);
    }

    /** Puts a finger on v and holds it there until the long press. */
    private void press(View v) {
        int[] p = center(v);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        // The hold lasts the long-press timeout plus 50 ms, so the long press fires before
        // anything else happens.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
    }

    /** Moves the held finger to p in a few steps, then holds it still there for ms. */
    private void moveTo(int[] p, long ms) {
        int fromX = x;
        int fromY = y;
        // Each step covers a quarter of the distance, rounded down; for example, from x 100 to 300
        // the moves go to 150, 200, 250 and 300.
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (p[0] - fromX) * i / 4, fromY + (p[1] - fromY) * i / 4);
        }
        idle(ms);
        // A last MOVE on the same point is sent after the hold, so one move event arrives after
        // the wait.
        touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
    }

    private void release() {
        touch(MotionEvent.ACTION_UP, x, y);
        // 500 ms of drawn frames after the finger lifts let the drop finish before the caller
        // checks.
        idle(500);
    }

    /** Screen position inside a cell of the page shown. */
    private static int[] cell(Workspace workspace, int cellX, int cellY) {
        int[] p = new int[2];
        workspace.getLocationOnScreen(p);
        int[] c = new int[2];
        ((CellLayout) workspace.getChildAt(workspace.getCurrentScreen())).cellToPoint(cellX, cellY, c);
        return new int[] {p[0] + c[0] + 10, p[1] + c[1] + 10};
    }

    /** The saved row of an item, read back from the database; null when it is gone. */
    private BaseItemInfo row(long id) {
        // Each call reads every row from the database again, so the result reflects what was saved
        // most recently.
        for (BaseItemInfo item : ItemDatabase.getInstance(launcher).loadItems()) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private static String describe(List<? extends BaseItemInfo> items) {
        StringBuilder b = new StringBuilder();
        for (BaseItemInfo item : items) {
            // A space goes before every item except the first; folders are written as their
            // contents in brackets, so a folder of c and b followed by a gives "[c b] a".
            b.append(b.length() > 0 ? " " : "");
            b.append(item instanceof ContainerInfo
                    ? "[" + describe(((ContainerInfo) item).getContents()) + "]" : item.title);
        }
        return b.toString();
    }

    /** The dock's apps and folders as shown, left to right, without the all-apps button. */
    private static String shown(DockBar dock) {
        List<BaseItemInfo> items = new ArrayList<BaseItemInfo>();
        for (DockBarItem item : dock.items) {
            BaseItemInfo info = item.getShortcutInfo();
            // The all-apps button is the AppShortcutInfo with no intent; every other kind of item
            // is always kept.
            if (!(info instanceof AppShortcutInfo) || ((AppShortcutInfo) info).intent != null) {
                items.add(info);
            }
        }
        return describe(items);
    }

    /** The dock rows (container -200) in their saved order, folders with their saved items. */
    private String saved() {
        List<BaseItemInfo> items = new ArrayList<BaseItemInfo>();
        for (BaseItemInfo item : ItemDatabase.getInstance(launcher).loadItems()) {
            if (item.container == -200L) {
                items.add(item);
            }
        }
        // Rows are ordered by cellX, so the text follows the saved slot order rather than the
        // order the rows were loaded.
        Collections.sort(items, (a, b) -> a.cellX - b.cellX);
        return describe(items);
    }

    /** "container screen cellX cellY" of an item's saved row. */
    private String place(BaseItemInfo item) {
        BaseItemInfo saved = row(item.id);
        // The row must still exist, or saved is null and this throws.
        return saved.container + " " + saved.screen + " " + saved.cellX + " " + saved.cellY;
    }

    /**
     * A long-pressed home item goes to another cell (the first row too, over which the delete
     * zone shows), then, held at the edge, to the next page. Widgets move as well: the torch, whose
     * content takes the touches, and a system widget.
     */
    @Test
    public void longPressMovesHomeItemToAnotherCellAndPage() throws Exception {
        int home = LauncherConfig.homeScreen;
        AppShortcutInfo mail = LauncherTest.installOnHome("com.example.mail", home, 0, 0);
        LauncherItem torch = new LauncherItem(8);
        ItemDatabase.getInstance(RuntimeEnvironment.getApplication()).addItem(torch, -100L, home + 1, 0, 0, false);
        WidgetItem widget = widgetOnHome(5, home + 1, 0, 1);
        launcher = LauncherTest.start();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        View view = ((ViewGroup) workspace.getChildAt(home)).getChildAt(0);

        press(view);
        // Row 0 is used on purpose: the delete zone covers it during a drag, yet the drop must
        // still land in the cell.
        moveTo(cell(workspace, 2, 0), 100);
        release();
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
        assertSame(workspace.getChildAt(home), view.getParent());
        assertEquals("2 0", lp.cellX + " " + lp.cellY);
        assertEquals("-100 " + home + " 2 0", place(mail));

        // Held at the right edge until the next page shows, then to (1, 3) there.
        press(view);
        // x is taken 2 pixels from the workspace's right edge and y is kept; the loop below then
        // draws 16 ms frames, up to 100 of them, until the next page shows.
        moveTo(new int[] {workspace.getWidth() - 2, y}, 0);
        for (int i = 0; i < 100 && workspace.getCurrentScreen() == home; i++) {
            idle(16);
        }
        assertEquals(home + 1, workspace.getCurrentScreen());
        // cell reads the page now shown, so (1, 3) is on the next page.
        moveTo(cell(workspace, 1, 3), 100);
        release();
        assertSame(workspace.getChildAt(home + 1), view.getParent());
        assertEquals("-100 " + (home + 1) + " 1 3", place(mail));

        press(HomeViewTest.find(workspace, torch.id));
        moveTo(cell(workspace, 3, 0), 100);
        release();
        assertEquals("-100 " + (home + 1) + " 3 0", place(torch));
        // The widget is found by its row id and must move to (2, 2) like any other item.
        press(HomeViewTest.find(workspace, widget.id));
        moveTo(cell(workspace, 2, 2), 100);
        release();
        assertEquals("-100 " + (home + 1) + " 2 2", place(widget));
    }

    /**
     * The delete zone shows while a home item is dragged; dropped onto it, a shortcut, a
     * system widget (row, view, widget id) and a launcher widget go. The dock's all-apps button
     * cannot be removed: no zone shows for it and it stays in the dock.
     */
    @Test
    @Config(shadows = RecordingHost.class)
    public void deleteZoneRemovesHomeItemsAndRefusesTheAllAppsButton() throws Exception {
        int home = LauncherConfig.homeScreen;
        AppShortcutInfo mail = LauncherTest.installOnHome("com.example.mail", home, 0, 1);
        WidgetItem widget = widgetOnHome(9, home, 2, 0);
        LauncherItem torch = new LauncherItem(8);
        ItemDatabase.getInstance(RuntimeEnvironment.getApplication()).addItem(torch, -100L, home, 3, 3, false);
        launcher = LauncherTest.start();
        ViewGroup page = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildAt(home);
        View mailView = page.getChildAt(0);
        View widgetView = page.getChildAt(1);
        View zone = launcher.findViewById(R.id.delete_zone);
        // The zone stays hidden until a drag starts.
        assertEquals(View.GONE, zone.getVisibility());

        press(mailView);
        assertEquals(View.VISIBLE, zone.getVisibility());
        moveTo(center(zone), 100);
        release();
        assertNull(row(mail.id));
        assertNull(mailView.getParent());
        assertEquals(View.GONE, zone.getVisibility());

        press(widgetView);
        moveTo(center(zone), 100);
        release();
        assertNull(row(widget.id));
        assertNull(widgetView.getParent());
        // The id may arrive late, so the list is polled every 10 ms for up to 100 tries before the
        // check.
        for (int i = 0; i < 100 && RecordingHost.deleted.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("[9]", RecordingHost.deleted.toString());
        press(HomeViewTest.find((Workspace) launcher.findViewById(R.id.workspace), torch.id));
        moveTo(center(zone), 100);
        release();

        DockBar dock = launcher.findViewById(R.id.dockbar);
        // The dock's first item is the all-apps button.
        DockBarItem allApps = dock.items.get(0);
        press(allApps);
        // No zone shows for this drag, so the drop below must leave the button in the dock.
        assertEquals(View.GONE, zone.getVisibility());
        moveTo(center(zone), 100);
        release();
        assertSame(dock, allApps.getParent());
        // Only the all-apps button is left, and the database has no rows: mail, the widget and the
        // torch are deleted, and the button has no row of its own.
        assertEquals(1, dock.items.size());
        assertEquals(0, ItemDatabase.getInstance(launcher).loadItems().size());
    }

    /**
     * A tap on a dock app starts it; dragged within the dock it reorders; dropped onto another
     * dock item it makes a dock folder, onto a dock folder it joins it; dragged out it leaves the
     * dock; a widget is refused with a toast.
     */
    @Test
    public void dockLaunchesReordersMakesFoldersAndRefusesWidgets() throws Exception {
        String[] apps = {"a", "b", "c", "d"};
        for (int i = 0; i < apps.length; i++) {
            // Apps a to d take dock slots 0 to 3, in container -200.
            LauncherTest.installIn("com.example." + apps[i], -200L, 0, i, 0);
        }
        WidgetItem widget = widgetOnHome(7, LauncherConfig.homeScreen, 0, 0);
        launcher = LauncherTest.start();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        DockBar dock = launcher.findViewById(R.id.dockbar);
        assertEquals("a b c d", shown(dock));

        int[] p = center(dock.items.get(0));
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        assertEquals("com.example.a", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        // Held over the edge of the third slot, a moves there; the others shift left.
        int[] at = new int[2];
        dock.getLocationOnScreen(at);
        // With 4 items, x = 2 * slot + 3 is 3 pixels inside the third slot, near its left edge;
        // the 600 ms hold there makes a reorder rather than a folder.
        int slot = dock.getWidth() / dock.items.size();
        press(dock.items.get(0));
        moveTo(new int[] {at[0] + 2 * slot + 3, at[1] + dock.getHeight() / 2}, 600);
        release();
        assertEquals("b c a d", shown(dock));
        assertEquals("b c a d", saved());

        // b onto the middle of c makes a folder; d onto the folder joins it.
        press(dock.items.get(0));
        // Held over c's middle for 300 ms, b joins c in a new folder, which takes c's slot.
        moveTo(center(dock.items.get(1)), 300);
        release();
        assertEquals("[c b] a d", shown(dock));
        assertEquals("[c b] a d", saved());
        press(dock.items.get(2));
        // After "[c b] a d", index 2 is d and index 0 is the folder.
        moveTo(center(dock.items.get(0)), 300);
        release();
        assertEquals("[c b d] a", shown(dock));
        assertEquals("[c b d] a", saved());

        // a dragged onto a home cell leaves the dock.
        AppShortcutInfo a = (AppShortcutInfo) dock.items.get(1).getShortcutInfo();
        press(dock.items.get(1));
        moveTo(cell(workspace, 3, 3), 100);
        release();
        assertEquals("[c b d]", shown(dock));
        assertEquals("[c b d]", saved());
        BaseItemInfo moved = row(a.id);
        // a is saved on a home cell, (3, 3) in container -100.
        assertEquals("-100 3 3", moved.container + " " + moved.cellX + " " + moved.cellY);

        // A widget dropped onto the dock is refused with a toast and stays on its cell.
        View widgetView = ((ViewGroup) workspace.getChildAt(LauncherConfig.homeScreen)).getChildAt(0);
        press(widgetView);
        moveTo(center(dock), 100);
        release();
        assertEquals(launcher.getString(R.string.dockbar_widget_message), ShadowToast.getTextOfLatestToast());
        assertEquals("[c b d]", shown(dock));
        assertSame(workspace.getChildAt(LauncherConfig.homeScreen), widgetView.getParent());
        // The refused widget must show again on its cell, with its row still in container -100.
        assertEquals(View.VISIBLE, widgetView.getVisibility());
        assertEquals(-100L, row(widget.id).container);
    }

    /**
     * A home app dragged onto the dock's last pixel joins the dock at the end (400 pixels leave
     * a pixel right of three 133-pixel slots); a dock app held by its left edge and dragged there,
     * so that its middle passes the bar's end, moves to the end.
     */
    @Test
    @Config(qualifiers = "w400dp")
    public void homeAppDraggedOntoTheDocksRightEdgeJoinsItAtTheEnd() throws Exception {
        LauncherTest.installIn("com.example.a", -200L, 0, 0, 0);
        AppShortcutInfo mail = LauncherTest.installOnHome("com.example.mail", LauncherConfig.homeScreen, 3, 3);
        launcher = LauncherTest.start();
        Workspace workspace = launcher.findViewById(R.id.workspace);
        DockBar dock = launcher.findViewById(R.id.dockbar);
        int[] at = new int[2];
        dock.getLocationOnScreen(at);
        // The bar's last pixel; at 400 pixels three 133-pixel slots end one pixel before it.
        int edge = at[0] + dock.getWidth() - 1;
        press(HomeViewTest.find(workspace, mail.id));
        // The finger first passes just above the bar, then drops straight into it at the edge and
        // holds for 600 ms.
        moveTo(new int[] {edge, at[1] - 5}, 0);
        moveTo(new int[] {edge, at[1] + dock.getHeight() / 2}, 600);
        release();
        assertEquals("a mail", shown(dock));
        assertEquals("a mail", saved());

        DockBarItem a = dock.items.get(0);
        int[] left = new int[2];
        a.getLocationOnScreen(left);
        // a is held 2 pixels from its left edge, so when the finger reaches the edge, a's middle
        // has passed the bar's end.
        touch(MotionEvent.ACTION_DOWN, left[0] + 2, center(a)[1]);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        moveTo(new int[] {edge, y}, 600);
        release();
        assertEquals("mail a", shown(dock));
        assertEquals("mail a", saved());
    }
}
