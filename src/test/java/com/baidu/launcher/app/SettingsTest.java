/*
 * Robolectric tests of the settings screens. Each test builds a preference activity, clicks
 * entries through Preference.performClick, and checks the activity started, the saved preference,
 * a static LauncherConfig field or a broadcast. next removes each started activity as it reads it,
 * so the checks follow the order of the clicks.
 */
package com.baidu.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import com.baidu.launcher.BackgroundTestSupport;
import com.baidu.launcher.R;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.ui.common.SelectAppItem;
import com.baidu.launcher.ui.common.SelectAppPagedView;
import com.baidu.launcher.ui.homeview.DoubleClickSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Clicks a preference of the screen the way its list does. */
    private static void click(PreferenceActivity activity, String key) {
        Preference pref = activity.findPreference(key);
        // Runs the preference's own click handling, including its listener and its intent, without
        // needing a ListView row.
        pref.performClick(activity.getPreferenceScreen());
    }

    private static Intent next(Activity activity) {
        // Takes the next started activity off the queue, or null when none is left.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Each entry of the desktop settings opens its target. */
    @Test
    public void launcherPreferenceEntriesOpenTheirTargets() throws Exception {
        LauncherPreference settings = Robolectric.buildActivity(LauncherPreference.class).setup().get();
        // The custom title holds its action bar's whole title text.
        View bar = settings.findViewById(R.id.actionbar);
        // A text bottom within the bar's height means the title is not clipped at the bottom.
        assertTrue(bar.findViewById(R.id.action_bar_text).getBottom() <= bar.getHeight());
        String[][] targets = {
                {"appearance_set", HomeAppearanceSetting.class.getName()},
                {"set_gesture", GesturePreference.class.getName()},
                {"about_launcher", AboutBaiduLauncher.class.getName()},
        };
        for (String[] t : targets) {
            click(settings, t[0]);
            // The key is the failure message, so a failure names the entry that opened the wrong
            // target.
            assertEquals(t[0], t[1], next(settings).getComponent().getClassName());
        }
        // The host resolves home to this launcher, so the box starts ticked: untick it, then tick.
        assertTrue(((CheckBoxPreference) settings.findPreference("set_as_default")).isChecked());
        // Two clicks leave the box ticked again, and the activity read next is SetDefaultHome.
        click(settings, "set_as_default");
        click(settings, "set_as_default");
        assertEquals(SetDefaultHome.class.getName(), next(settings).getComponent().getClassName());
        // "Move desktop" starts the launcher with action 103: it opens the screen manager.
        Launcher launcher = LauncherTest.start();
        click(settings, "desktop_move");
        // The intent is read from the application's queue, not the settings activity's, because
        // ActionDispatcher starts it from the application context. It is then handed to
        // onNewIntent.
        launcher.onNewIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Idling runs what onNewIntent posted, so the screen manager is shown before the check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.preview).getVisibility());
        click(settings, "free_home_set");
        Intent freeHome = next(settings);
        assertEquals(Launcher.class.getName(), freeHome.getComponent().getClassName());
        assertTrue(freeHome.getBooleanExtra("AddFreeHome", false));
        assertTrue(settings.isFinishing());
    }

    /** An appearance change is saved, reaches LauncherConfig and is broadcast as a theme change. */
    @Test
    public void appearanceChangeIsSavedAndBroadcast() {
        HomeAppearanceSetting screen = Robolectric.buildActivity(HomeAppearanceSetting.class).setup().get();
        // The click flips the box, so the saved value reads false. The getBoolean default of true
        // makes a missing key fail the check.
        click(screen, "show_icon_floor");
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_icon_floor", true));
        // The key show_icon_floor drives the field iconShadow.
        assertFalse(LauncherConfig.iconShadow);
        boolean sent = false;
        // Any one matching action among all the broadcasts the app sent is enough.
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            sent |= "com.baidu.launcher.theme.changed".equals(i.getAction());
        }
        assertTrue(sent);
    }

    /** A gesture toggle is saved; the double-tap choice "an app" starts DoubleClickSelectDialog. */
    @Test
    public void gestureToggleAndDoubleClickChoice() {
        GesturePreference screen = Robolectric.buildActivity(GesturePreference.class).setup().get();
        // The same flip as in the appearance test; here the saved value is read through the
        // activity's own context.
        click(screen, "gesture_up");
        assertFalse(LauncherConfig.gestureUp);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("gesture_up", true));

        click(screen, "gesture_doubleclick");
        // The double-tap entry opens a list dialog instead of toggling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list is found by walking the dialog's views.
        ListView list = findList(dialog.getWindow().getDecorView());
        // Clicks the second row (position 1, id 1); the chosen type 1 comes back as
        // doubleclick_type.
        list.performItemClick(null, 1, 1);
        Intent intent = next(screen);
        assertEquals(DoubleClickSelectDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("doubleclick_type", 0));
        assertFalse(dialog.isShowing());
    }

    /** The app picker's first app, tapped on screen, is returned when OK is tapped. */
    @Test
    public void appPickerReturnsTheTappedApp() throws Exception {
        // Nine apps go on desktop page 0 in rows of four: i=5 lands at cell 1,1 and i=8 at 0,2.
        for (int i = 0; i < 9; i++) {
            LauncherTest.installIn("com.example.app" + i, -100L, 0, i % 4, i / 4);
        }
        final SelectAppMultiChoise picker = Robolectric.buildActivity(SelectAppMultiChoise.class,
                new Intent().putExtra("max_count", 2)).setup().get();
        final SelectAppPagedView pages = picker.findViewById(R.id.select_app_view);
        // Waits until the paged view has built at least one page.
        BackgroundTestSupport.waitFor(() -> pages.getChildCount() > 0);
        // 50 ms of frames let the pages lay out before on-screen positions are read.
        LauncherTest.idleDrawing(picker, 50);
        // Three levels down from page 0; its tag holds the SelectAppItem compared below.
        View first = ((ViewGroup) ((ViewGroup) pages.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // The tap is a real touch through the window, so the view's own touch handling selects it.
        LauncherTest.tap(picker, first);
        LauncherTest.tap(picker, picker.findViewById(R.id.select_app_ok));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        ArrayList<ComponentName> picked = Shadows.shadowOf(picker).getResultIntent()
                .getParcelableArrayListExtra("select_items");
        assertEquals(((AppInfo2) ((SelectAppItem) first.getTag()).item).componentName, picked.get(0));
        assertEquals(1, picked.size());
    }

    /**
     * Depth-first search for the first ListView under v; returns null if there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
