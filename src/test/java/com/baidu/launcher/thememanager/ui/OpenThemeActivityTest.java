package com.baidu.launcher.thememanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.baidu.launcher.thememanager.service.FetchThemeDataService;
import com.baidu.launcher.thememanager.util.ThemeQuery;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenThemeActivityTest {

    /** T3: a theme file opened by path is read by the service and its detail screen opens. */
    @Test
    public void themeFileOpensItsDetail() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = ThemeTestSupport.installTheme("forest.bdt");
        final OpenThemeActivity activity = Robolectric.buildActivity(OpenThemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)))).setup().get();
        Intent scan = shadowOf(activity).getNextStartedService();
        assertEquals(FetchThemeDataService.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildService(FetchThemeDataService.class, scan).create().startCommand(0, 1);
        ThemeTestSupport.waitFor(activity::isFinishing);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ThemeQuery.findThemeId(RuntimeEnvironment.getApplication(), path), detail.getIntExtra("_id", -1));
    }
}
