/*
 * Opens a theme file from the Download folder that has the same name as one already in the theme
 * folder. OpenThemeActivity must start FetchThemeDataService to read it, then finish and open
 * ThemeDetailActivity under a new id for that path. The detail screen then applies it and stores
 * the path as the current theme. The test starts the service itself, because Robolectric only
 * records started services.
 */
package com.baidu.launcher.thememanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.baidu.launcher.thememanager.service.FetchThemeDataService;
import com.baidu.launcher.thememanager.util.ThemeQuery;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenThemeActivityTest {

    /**
     * A theme file opened by path, named as one in the theme folder, is read by the service and
     * gets its own row; its detail screen opens and applies it.
     */
    @Test
    public void themeFileOpensItsDetailAndApplies() throws Exception {
        // External storage must read as mounted for the storage paths below to be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering the same name in the theme folder first lets the test check that the opened
        // file gets its own id.
        int inFolder = ThemeQuery.addTheme(RuntimeEnvironment.getApplication(), ThemeTestSupport.installTheme("ocean.bdt"), 3);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/ocean.bdt");
        file.getParentFile().mkdirs();
        // Files.copy without REPLACE_EXISTING throws if the target is already there.
        Files.copy(new File(ThemeTestSupport.DATA, "themes/ocean.bdt").toPath(), file.toPath());
        final OpenThemeActivity activity = Robolectric.buildActivity(OpenThemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        Intent scan = shadowOf(activity).getNextStartedService();
        assertEquals(FetchThemeDataService.class.getName(), scan.getComponent().getClassName());
        // The service is created and given one start command, with flags 0 and startId 1.
        Robolectric.buildService(FetchThemeDataService.class, scan).create().startCommand(0, 1);
        // The activity finishes once it has launched the detail screen.
        ThemeTestSupport.waitFor(activity::isFinishing);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        int id = detail.getIntExtra("_id", -1);
        assertEquals(ThemeQuery.findThemeId(activity, file.getPath()), id);
        // The opened path's id must differ from the id of the theme-folder copy, even though the
        // names match.
        assertNotEquals(inFolder, id);
        final ThemeDetailActivity shown = Robolectric.buildActivity(ThemeDetailActivity.class, detail).setup().get();
        ThemeTestSupport.waitFor(shown::isFinishing);
        // After apply, current_theme_path must hold the opened file's path, not the theme-folder
        // copy's.
        assertEquals(file.getPath(), PreferenceManager.getDefaultSharedPreferences(shown).getString("current_theme_path", ""));
    }
}
