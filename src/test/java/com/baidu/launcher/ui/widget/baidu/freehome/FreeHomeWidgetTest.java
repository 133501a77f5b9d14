/*
 * Drives the free-home widget from start to finish with real pixel drawing. A local template stub
 * serves backgrounds, and the launcher is pointed at it through the template_url preference and a
 * faked Wi-Fi connectivity broadcast. The widget is then configured through its config activity,
 * drawn, filled with a picked app, tapped and laid out again. Order matters: the background must
 * be on disk before the widget is placed, or the pixel check reads whatever was drawn without it.
 * The stub is stopped in the finally block, so a failed assertion still shuts it down.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.baidu.launcher.BackgroundTestSupport;
import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.app.SelectAppMultiChoise;
import com.baidu.launcher.stubs.TemplateStub;
import com.baidu.launcher.ui.editview.EditViewTest;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeHomeWidgetTest {

    /**
     * On Wi-Fi the template backgrounds that are missing come from the template server; the
     * free home placed from the widgets tab asks for a template (its screen has a title), draws
     * that template's background, fills an empty cell with a picked app, and a tap starts it; a
     * new shape lays the cells out afresh.
     */
    @Test
    public void fetchedTemplateIsDrawnAndCellsFillAndLaunch() throws Exception {
        // Runs before the launcher starts, so FreeHomeManager state is built fresh for this run
        // rather than carried over from an earlier test in the same process.
        BackgroundTestSupport.resetSingletons(FreeHomeManager.class);
        // Serves the files under stubs/data/templates; its baseUrl is written into the
        // template_url preference below.
        TemplateStub stub = TemplateStub.start(new File("stubs/data/templates"));
        try {
            // Runs AsyncTask work inline on the calling thread, so the download and configuration
            // work finishes during the looper idles instead of on a pool thread.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            // Installs the package whose component is picked for the empty cell further down.
            EditViewTest.install("com.example.game");
            ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
            Launcher launcher = LauncherTest.start();
            // commit() writes synchronously, so the URL is stored before the connectivity
            // broadcast can start a fetch that reads it.
            PreferenceManager.getDefaultSharedPreferences(launcher).edit()
                    .putString("template_url", stub.baseUrl()).commit();
            ConnectivityManager cm = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Makes Wi-Fi the active, connected network; the broadcast after it lets registered
            // receivers react to that state.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            launcher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Delivers the queued broadcast on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            File fetched = FreeHomeTemplate.getBackgroundFile(launcher, "freehome_bg_taurus");
            // Polls up to 100 times at 50 ms, about 5 s, until the stored background has the same
            // length as the stub's source file; on timeout the loop just ends and the pixel
            // assertion fails instead.
            for (int i = 0; i < 100 && fetched.length() != new File("stubs/data/templates/freehome_bg_taurus.png").length(); i++) {
                Thread.sleep(50);
            }

            EditViewTest.tapWidgetEntry(launcher, FreeHomeManager.WIDGET_TYPE);
            // The widget-entry tap asked for a result; this is the request that the config
            // activity answers.
            ShadowActivity.IntentForResult config = shadowOf(launcher).getNextStartedActivityForResult();
            // Built from the launcher's own request intent so the activity sees the same extras;
            // setup() runs create, start and resume.
            FreeHomeConfigActivity activity = Robolectric.buildActivity(FreeHomeConfigActivity.class, config.intent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.findViewById(R.id.action_bar_text).isShown());
            ViewPager pager = activity.findViewById(R.id.pager);
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
            // this finds the first page; the grid is the first child of that page's root view.
            GridView constellations = (GridView) ((ViewGroup) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":0").getView()).getChildAt(0);
            constellations.performItemClick(constellations.getChildAt(1), 1, 1);
            // Feeds the config activity's result back to the launcher as the answer to the
            // original request, which places the widget.
            shadowOf(launcher).receiveResult(config.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
            FreeHomeWidget widget = (FreeHomeWidget) EditViewTest.homeWidget(launcher, FreeHomeManager.WIDGET_TYPE)
                    .getChildAt(0);
            assertEquals(3, widget.getChildCount());
            // The fetched background (one colour) is drawn behind the cells.
            View root = launcher.getWindow().getDecorView();
            // Native graphics mode makes this a real rasterisation of the whole window, so
            // individual pixels can be read.
            Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(frame));
            int[] at = LauncherTest.center(widget);
            // Samples 40 px to the right of the widget's left edge, at its vertical centre.
            assertEquals(0xff803060, frame.getPixel(at[0] - widget.getWidth() / 2 + 40, at[1]));

            // Tapping the empty cell opens the app picker, limited to 3 picks by max_count.
            EditViewTest.tap(launcher, widget.getChildAt(1));
            ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
            assertEquals(SelectAppMultiChoise.class.getName(), pick.intent.getComponent().getClassName());
            assertEquals(3, pick.intent.getIntExtra("max_count", 0));
            ArrayList<ComponentName> picked = new ArrayList<ComponentName>();
            picked.add(game);
            // Answers the picker with one component; the cell's FreeHomeCell tag then holds an
            // intent for it.
            shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra("select_items", picked));
            assertEquals(game, ((FreeHomeCell) widget.getChildAt(1).getTag()).intent.getComponent());

            // Drops the intents recorded so far, so the next read is the launch caused by this
            // tap.
            shadowOf(launcher).clearNextStartedActivities();
            EditViewTest.tap(launcher, widget.getChildAt(1));
            assertEquals(game, shadowOf(launcher).getNextStartedActivity().getComponent());

            // Laid out wide, then tall: the cells start from the left edge again.
            widget.layout(0, 0, 600, 400);
            // Expected left is 400 × xRatio, clamped so the cell stays inside the 400 px width.
            // For example, with xRatio 0.9 and a 100 px cell: 360 is clamped to 300. A left edge
            // kept from the 600 px pass would not match.
            widget.layout(0, 0, 400, 600);
            View cell = widget.getChildAt(1);
            int left = (int) (400 * ((FreeHomeCell) cell.getTag()).xRatio);
            assertEquals(Math.min(left, 400 - cell.getWidth()), cell.getLeft());
        } finally {
            // Shuts down the local template server, whether or not the test passed.
            stub.stop();
        }
    }
}
