package com.baidu.launcher.ui.widget.baidu.freehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.app.SelectAppMultiChoise;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FreeHomeWidgetTest {

    private static FreeHomeWidget find(View view) {
        if (view instanceof FreeHomeWidget) {
            return (FreeHomeWidget) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FreeHomeWidget found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** W3: "AddFreeHome" opens the template choice; the placed widget is filled with picked apps; a tap launches. */
    @Test
    public void templateAndAppsFillWidgetAndTapLaunches() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(game, filter);

        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).putExtra("AddFreeHome", true)).setup().get();
        LauncherApplication.backgroundExecutor.submit(new Runnable() {
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult config = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(FreeHomeConfigActivity.class.getName(), config.intent.getComponent().getClassName());

        FreeHomeConfigActivity activity = Robolectric.buildActivity(FreeHomeConfigActivity.class, config.intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        GridView constellations = (GridView) ((ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":0").getView()).getChildAt(0);
        constellations.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(launcher).receiveResult(config.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        FreeHomeWidget widget = find(launcher.getWindow().getDecorView());
        assertNotNull(widget);
        assertEquals(4, widget.getChildCount());
        widget.getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(SelectAppMultiChoise.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(4, pick.intent.getIntExtra("max_count", 0));
        ArrayList<ComponentName> picked = new ArrayList<ComponentName>();
        picked.add(game);
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("select_items", picked));
        assertEquals(game, ((FreeHomeCell) widget.getChildAt(1).getTag()).intent.getComponent());

        shadowOf(launcher).clearNextStartedActivities();
        widget.getChildAt(1).performClick();
        assertEquals(game, shadowOf(launcher).getNextStartedActivity().getComponent());
    }
}
