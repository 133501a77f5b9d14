/*
 * Checks the search bar widget (type 1) in two states. With no search app resolvable, a tap on the
 * bar leads to a store page. After SearchActivity is registered with the shadow package manager,
 * the bar is placed again, and its field hint and three buttons are checked against the activities
 * they start. The next helper consumes one recorded launch per call, so each assertion sees the
 * launch from the tap just before it.
 */
package com.baidu.launcher.ui.widget.baidu.searchbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.ui.editview.EditViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchBarTest {

    /**
     * Placed while the search app is missing, the bar offers its download; placed with it, the
     * text field shows its hint and the text, voice and category buttons start the search app's
     * three screens.
     */
    @Test
    public void emptyBarOffersDownloadAndButtonsStartSearches() throws Exception {
        Launcher launcher = LauncherTest.start();
        EditViewTest.tapWidgetEntry(launcher, 1);
        // The tap lands on the whole widget, which at this point offers only the download.
        EditViewTest.tap(launcher, EditViewTest.homeWidget(launcher, 1));
        assertEquals("market://details?id=com.baidu.searchbox", next(launcher).getDataString());

        // Makes the search component resolvable; the bar is placed again only after this so that
        // it is built with the app present.
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.baidu.searchbox", "com.baidu.searchbox.SearchActivity"));
        EditViewTest.tapWidgetEntry(launcher, 1);
        EditViewTest.homeWidget(launcher, 1);
        TextView text = launcher.findViewById(R.id.text_search);
        assertEquals(launcher.getString(R.string.widget_title_search), text.getHint().toString());
        EditViewTest.tap(launcher, text);
        assertEquals("com.baidu.searchbox.SearchActivity", next(launcher).getComponent().getClassName());
        EditViewTest.tap(launcher, launcher.findViewById(R.id.voice_search));
        assertEquals("com.baidu.quicksearchbox.baiduvoice.VoiceActivity", next(launcher).getComponent().getClassName());
        EditViewTest.tap(launcher, launcher.findViewById(R.id.category_search));
        Intent category = next(launcher);
        assertEquals("com.baidu.searchbox.MainActivity", category.getComponent().getClassName());
        // The category launch also carries a search_source extra, checked here.
        assertEquals("yi_fixedbox_box", category.getStringExtra("search_source"));
    }

    /**
     * Reads from the application's shadow, which records launches from any context, and removes
     * the one it returns.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }
}
