package com.baidu.launcher.thememanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.baidu.launcher.R;
import com.baidu.launcher.download.core.DownloadManager;
import com.baidu.launcher.stubs.ThemeStoreStub;
import com.baidu.launcher.thememanager.util.StorageUtil;
import com.baidu.launcher.thememanager.util.ThemeQuery;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailOnlineActivityTest {

    /**
     * T4: the store page shows the theme's previews; download opens the progress alert, its button shows
     * the progress, and the theme file joins the local themes.
     */
    @Test
    public void previewsThenDownload() throws Exception {
        ThemeStoreStub stub = ThemeTestSupport.startStore();
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("download_warning", false).commit();
            Intent intent = new Intent().putExtra("theme_id", 2).putExtra("title", "desert")
                    .putExtra("theme_url", stub.baseUrl() + "/packages/desert.bdt");
            final ThemeDetailOnlineActivity activity = Robolectric.buildActivity(ThemeDetailOnlineActivity.class, intent)
                    .setup().get();
            ThemeTestSupport.waitFor(() -> activity.previewUrls.size() == 2);
            assertEquals(3, activity.indicator.getChildCount());
            assertTrue(((String) activity.previewUrls.get(0)).endsWith("/previews/2/1.png"));
            activity.findViewById(R.id.apply).performClick();
            Intent alert = shadowOf(activity).getNextStartedActivity();
            assertEquals(DownloadAlert.class.getName(), alert.getComponent().getClassName());
            assertEquals("desert", alert.getStringExtra("extra_title"));
            assertEquals(DownloadManager.getInstance().getState(intent.getStringExtra("theme_url"), null).id,
                    alert.getLongExtra("extra_id", -1));
            ThemeTestSupport.waitFor(() -> activity.applyButton.getText().toString().matches(".*\\([1-9][0-9]?%\\)"));
            final File file = new File(StorageUtil.getBaseDir(), "desert.bdt");
            ThemeTestSupport.waitFor(() -> !activity.applyButton.isEnabled()
                    && activity.applyButton.getText().toString().equals(activity.getString(R.string.downloaded)));
            assertTrue(file.isFile());
            assertNotEquals(-1, ThemeQuery.findThemeId(activity, file.getPath()));
        } finally {
            stub.stop();
        }
    }
}
