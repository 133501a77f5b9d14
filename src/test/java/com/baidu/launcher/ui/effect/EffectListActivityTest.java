/*
 * Drives the scroll-effect picker under Robolectric. A click on the "scroll_type" preference in
 * HomeAppearanceSetting must start EffectListActivity. A tap on the grid's second cell must tick
 * that cell and store 1 both in default shared preferences and in the static
 * LauncherConfig.effectType. A Launcher started afterwards must then turn its home page while the
 * workspace is scrolled past it.
 */
package com.baidu.launcher.ui.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.baidu.launcher.R;
import com.baidu.launcher.app.HomeAppearanceSetting;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.config.LauncherConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectListActivityTest {

    @After
    public void restoreConfig() {
        // effectType is a static field and outlives the test, so it is put back to 0 after every
        // run; without this, tests run later would start with the picked effect.
        LauncherConfig.effectType = 0;
    }

    /**
     * The appearance settings open the effect list; the effect picked there is saved and
     * turns the workspace pages while they scroll.
     */
    @Test
    public void pickedEffectIsSavedAndUsedWhenPaging() throws Exception {
        HomeAppearanceSetting settings = Robolectric.buildActivity(HomeAppearanceSetting.class).setup().get();
        settings.findPreference("scroll_type").performClick(settings.getPreferenceScreen());
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(EffectListActivity.class.getName(), open.getComponent().getClassName());

        EffectListActivity list = Robolectric.buildActivity(EffectListActivity.class, open).setup().get();
        GridView grid = list.findViewById(R.id.effect_grid_view);
        grid.getChildAt(1).performClick();
        // The click may post its work to the main looper, so the looper is idled before the tick
        // and the stored values are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckedTextView) grid.getChildAt(1)).isChecked());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(list).getInt("scroll_type", 0));
        assertEquals(1, LauncherConfig.effectType);

        Launcher launcher = LauncherTest.start();
        View workspace = launcher.findViewById(R.id.workspace);
        int home = LauncherConfig.homeScreen;
        // The scroll position is the home page's left edge plus half a page, so home is halfway
        // out of view; effect 1 must have turned it by -45 degrees there.
        workspace.scrollTo(home * workspace.getWidth() + workspace.getWidth() / 2, 0);
        assertEquals(-45f, ((ViewGroup) workspace).getChildAt(home).getRotationY(), 0.01f);
    }
}
