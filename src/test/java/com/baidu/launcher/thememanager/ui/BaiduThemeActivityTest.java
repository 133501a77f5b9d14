/*
 * Opens BaiduThemeActivity with one theme file installed and the store stub running. It waits
 * until the local grid lists two themes (the built-in one and the installed file) and the online
 * fragment holds ten store themes, then checks one title from each.
 */
package com.baidu.launcher.thememanager.ui;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.GridView;

import com.baidu.launcher.stubs.ThemeStoreStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduThemeActivityTest {

    /**
     * The grid is taken as the first child of the local fragment's root view, which is null until
     * the fragment is created.
     */
    private static GridView grid(BaiduThemeActivity activity) {
        return (GridView) ((ViewGroup) activity.localFragment.getView()).getChildAt(0);
    }

    /** The local tab lists the built-in theme and the theme folder's file; the online tab the store's first page. */
    @Test
    public void tabsListLocalAndOnlineThemes() throws Exception {
        ThemeStoreStub stub = ThemeTestSupport.startStore();
        try {
            ThemeTestSupport.installTheme("ocean.bdt");
            final BaiduThemeActivity activity = Robolectric.buildActivity(BaiduThemeActivity.class).setup().get();
            // && short-circuits, so grid is only reached once the fragment view exists.
            ThemeTestSupport.waitFor(() -> activity.localFragment.getView() != null
                    && grid(activity).getAdapter().getCount() == 2 && activity.onlineFragment.themes.size() == 10);
            // Adapter items are String arrays, and index 1 holds the theme name, here the
            // installed file's.
            assertEquals("ocean", ((String[]) grid(activity).getAdapter().getItem(1))[1]);
            assertEquals("autumn", activity.onlineFragment.themes.get(0).getTitle());
        } finally {
            stub.stop();
        }
    }
}
