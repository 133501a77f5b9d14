/*
 * Opens the Launcher's screen manager (Preview) from the home menu and checks its cells: the grid
 * and the "+" cell, a tap that opens a page, adding, moving and deleting pages, setting home, and
 * a refused fling of the home page. Touches go straight to the drag layer as raw events. drag
 * builds a long press followed by moves out of them, and idle moves the main looper's clock on so
 * that long presses, animations and posted work run. Cells are found by the page index in their
 * tag, so a lookup after a move finds the cell of the page now at that index.
 */
package com.baidu.launcher.ui.preview;

import static org.junit.Assert.assertEquals;
import static com.baidu.launcher.app.LauncherTest.center;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.ui.homeview.Workspace;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /** The settings are static: the next test starts from the defaults again. */
    @After
    public void restoreConfig() {
        // addsReordersSetsHomeAndDeletesPages raises the count to six and moves home to 4; both
        // are put back here.
        LauncherConfig.screenCount = 5;
        LauncherConfig.homeScreen = 2;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** The launcher with the screen manager opened from the home menu's "screens". */
    private static Launcher openPreview() throws Exception {
        // The screen is being touched: the Launcher's window starts in touch mode.
        new Instrumentation().setInTouchMode(true);
        Launcher launcher = LauncherTest.start();
        // Key up opens the menu popup; the "screens" entry is then clicked directly rather than
        // touched at its place.
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(launcher.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_screen).performClick();
        // A second of idle lets the preview's opening finish before any cell is looked up.
        idle(1000);
        return launcher;
    }

    /** The image of the screen manager's cell that shows the given page now. */
    private static View cell(Preview preview, int screen) {
        for (int i = 0; i < preview.getChildCount(); i++) {
            // Every child's tag is cast to PreviewItemTag, the "+" cell's included. With five
            // pages, the "+" cell is the one with index 5, since clicking cell 5 adds a page.
            if (((PreviewItemTag) preview.getChildAt(i).getTag()).currentIndex == screen) {
                // Returns the cell's image, not the cell itself; a caller that needs the cell
                // takes the image's parent.
                return preview.getChildAt(i).findViewById(R.id.preview_image);
            }
        }
        return null;
    }

    /** Long-presses a cell and drags it to a point; lets go there. */
    private static void drag(Launcher launcher, View cell, int[] to) {
        View layer = launcher.findViewById(R.id.drag_layer);
        int[] from = center(cell);
        touch(layer, MotionEvent.ACTION_DOWN, from);
        // Waiting just past the long-press timeout lets the long press fire and the drag start
        // before any move.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        // A first small move of 20 px each way, then a jump straight to the target.
        touch(layer, MotionEvent.ACTION_MOVE, new int[] {from[0] + 20, from[1] + 20});
        touch(layer, MotionEvent.ACTION_MOVE, to);
        idle(300);
        // After 300 ms over the target, the same point is sent again, so the last move before the
        // release comes after the wait.
        touch(layer, MotionEvent.ACTION_MOVE, to);
        touch(layer, MotionEvent.ACTION_UP, to);
        idle(1000);
    }

    /** The package of the first item on a workspace page, or "". */
    private static String firstApp(Workspace workspace, int page) {
        ViewGroup cells = (ViewGroup) workspace.getChildAt(page);
        // An empty page gives ""; otherwise the first child's tag must be an AppShortcutInfo whose
        // intent has a component.
        return cells.getChildCount() == 0 ? ""
                : ((AppShortcutInfo) cells.getChildAt(0).getTag()).intent.getComponent().getPackageName();
    }

    /** Menu "screens" shows the pages in a 3x3 grid with the "+" cell; a tap opens that page. */
    @Test
    public void screensMenuShowsGridAndTapOpensPage() throws Exception {
        Launcher launcher = openPreview();
        Preview preview = launcher.findViewById(R.id.preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // Nine cells make the 3x3 grid although only five pages exist; the cell right after the
        // pages, index 5, has cellType 1.
        assertEquals(9, preview.getChildCount());
        assertEquals(1, ((PreviewLayoutParams) preview.getChildAt(5).getLayoutParams()).cellType);

        // Tapping the cell's image opens page 4 and closes the preview after the second of idle.
        cell(preview, 4).performClick();
        idle(1000);
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(4, ((Workspace) launcher.findViewById(R.id.workspace)).getCurrentScreen());
    }

    /**
     * The "+" cell adds a page, a drag moves a page to another cell, the marker under a cell
     * makes its page the home page, and a page dropped on the delete zone goes after the dialog.
     */
    @Test
    public void addsReordersSetsHomeAndDeletesPages() throws Exception {
        // Mail on page 0 and maps on page 1 mark where pages end up.
        LauncherTest.installOnHome("com.example.mail", 0, 0, 0);
        LauncherTest.installOnHome("com.example.maps", 1, 0, 0);
        Launcher launcher = openPreview();
        Preview preview = launcher.findViewById(R.id.preview);
        Workspace workspace = launcher.findViewById(R.id.workspace);

        // The click adds the sixth page at once, with no idle needed before the counts are
        // checked.
        cell(preview, 5).performClick();
        assertEquals(6, workspace.getChildCount());
        assertEquals(6, LauncherConfig.screenCount);

        // Page 0 moves to cell 3, so pages 1 to 3 shift down one: maps (page 1) becomes page 0 and
        // mail lands on page 3.
        drag(launcher, cell(preview, 0), center(cell(preview, 3)));
        assertEquals("com.example.maps", firstApp(workspace, 0));
        assertEquals("com.example.mail", firstApp(workspace, 3));

        ((View) cell(preview, 4).getParent()).findViewById(R.id.preview_bottom).performClick();
        // The marker is the preview_bottom view in page 4's cell; its click sets home to 4 both in
        // config and in the default preferences under "home_screen".
        assertEquals(4, LauncherConfig.homeScreen);
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("home_screen", -1));

        // Page 3, now mail's page, is dropped on the delete zone; it is removed only after the
        // dialog's positive button.
        drag(launcher, cell(preview, 3), center(launcher.findViewById(R.id.delete_zone)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // Five pages remain, and the old page 4, which was empty, moved to index 3, so firstApp
        // gives "".
        assertEquals(5, workspace.getChildCount());
        assertEquals("com.example.maps", firstApp(workspace, 0));
        assertEquals("", firstApp(workspace, 3));
    }

    /** The home page flung up at the delete zone is refused: the pages stay, and the "+" cell shows again. */
    @Test
    public void homePageFlungAtDeleteZoneStays() throws Exception {
        Launcher launcher = openPreview();
        Preview preview = launcher.findViewById(R.id.preview);
        View layer = launcher.findViewById(R.id.drag_layer);
        // The press starts at the centre of the home page's cell.
        int[] at = center(cell(preview, LauncherConfig.homeScreen));
        touch(layer, MotionEvent.ACTION_DOWN, at);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        // Four moves of 15 px up each, 4 ms apart, make a fast upward motion that ends short of
        // the delete zone.
        for (int i = 0; i < 4; i++) {
            at[1] -= 15;
            idle(4);
            touch(layer, MotionEvent.ACTION_MOVE, at);
        }
        touch(layer, MotionEvent.ACTION_UP, at);
        idle(1000);
        // Child 5, the "+" cell, shows again, and the page count is still five.
        assertEquals(View.VISIBLE, preview.getChildAt(5).getVisibility());
        assertEquals(5, ((Workspace) launcher.findViewById(R.id.workspace)).getChildCount());
    }
}
