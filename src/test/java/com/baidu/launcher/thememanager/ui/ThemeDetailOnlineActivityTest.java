/*
 * Tests the online theme detail screen with the store stub. The first test loads previews, starts
 * the download, which opens DownloadAlert under the DownloadManager id for the theme URL, and
 * watches the apply button go from percentage progress to downloaded while the file joins the
 * local themes. The second test seeds a DownloadManager state for a URL with no live download and
 * checks that clicking resets the button. The third test reads a ThemeOnlinePreviewList parcel
 * field by field in write order.
 */
package com.baidu.launcher.thememanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.baidu.launcher.R;
import com.baidu.launcher.download.core.DownloadManager;
import com.baidu.launcher.stubs.ThemeStoreStub;
import com.baidu.launcher.thememanager.model.ThemeOnlinePreviewList;
import com.baidu.launcher.thememanager.util.StorageUtil;
import com.baidu.launcher.thememanager.util.ThemeQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailOnlineActivityTest {

    /**
     * The store page shows the theme's previews; download opens the progress alert, its button shows
     * the progress, and the theme file joins the local themes.
     */
    @Test
    public void previewsThenDownload() throws Exception {
        ThemeStoreStub stub = ThemeTestSupport.startStore();
        try {
            // With download_warning off, the click goes straight to the download alert.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("download_warning", false).commit();
            Intent intent = new Intent().putExtra("theme_id", 2).putExtra("title", "desert")
                    .putExtra("theme_url", stub.baseUrl() + "/packages/desert.bdt");
            final ThemeDetailOnlineActivity activity = Robolectric.buildActivity(ThemeDetailOnlineActivity.class, intent)
                    .setup().get();
            // Previews load in the background; two URLs mark the load as done.
            ThemeTestSupport.waitFor(() -> activity.previewUrls.size() == 2);
            assertEquals(3, activity.indicator.getChildCount());
            // Preview URLs join the store path, theme id and file name.
            assertTrue(((String) activity.previewUrls.get(0)).endsWith("/previews/2/1.png"));
            activity.findViewById(R.id.apply).performClick();
            Intent alert = shadowOf(activity).getNextStartedActivity();
            assertEquals(DownloadAlert.class.getName(), alert.getComponent().getClassName());
            assertEquals("desert", alert.getStringExtra("extra_title"));
            // The alert's extra_id must equal the id DownloadManager holds for the theme URL, so
            // the alert and the button follow the same download.
            assertEquals(DownloadManager.getInstance().getState(intent.getStringExtra("theme_url"), null).id,
                    alert.getLongExtra("extra_id", -1));
            // The regex needs a percentage from 1 to 99 in parentheses at the end, such as "(7%)"
            // or "(42%)", so it matches only while the download is in progress, never at 0% or
            // 100%.
            ThemeTestSupport.waitFor(() -> activity.applyButton.getText().toString().matches(".*\\([1-9][0-9]?%\\)"));
            final File file = new File(StorageUtil.getBaseDir(), "desert.bdt");
            // When finished, the button shows downloaded and is disabled.
            ThemeTestSupport.waitFor(() -> !activity.applyButton.isEnabled()
                    && activity.applyButton.getText().toString().equals(activity.getString(R.string.downloaded)));
            assertTrue(file.isFile());
            // findThemeId returns -1 for an unknown path, so this checks that the file was
            // registered as a local theme.
            assertNotEquals(-1, ThemeQuery.findThemeId(activity, file.getPath()));
        } finally {
            stub.stop();
        }
    }

    /** A tap on Cancel whose download is gone (no id found) resets the state: the button offers the download again. */
    @Test
    public void cancelWithoutDownloadResetsButton() throws Exception {
        ThemeStoreStub stub = ThemeTestSupport.startStore();
        try {
            String url = stub.baseUrl() + "/packages/desert.bdt";
            // Seeding a state for the URL before the screen opens makes the button start in that
            // state with no matching running download.
            DownloadManager.getInstance().setState(url, 2, 40, 0);
            final ThemeDetailOnlineActivity activity = Robolectric.buildActivity(ThemeDetailOnlineActivity.class,
                    new Intent().putExtra("theme_id", 2).putExtra("theme_url", url)).setup().get();
            activity.findViewById(R.id.apply).performClick();
            // Because no download exists for the seeded state, the click resets the button to
            // download_theme and the stored state to 0.
            assertEquals(activity.getString(R.string.download_theme), activity.applyButton.getText().toString());
            assertEquals(0, DownloadManager.getInstance().getState(url, null).state);
        } finally {
            stub.stop();
        }
    }

    /** A preview list written to a parcel carries its count, titles, preview URLs and contents. */
    @Test
    public void previewListParcelCarriesAllFields() throws Exception {
        // The JSON url has no leading slash; fromJson stores it as "/previews/2".
        ThemeOnlinePreviewList list = ThemeOnlinePreviewList.fromJson(new JSONObject(
                "{\"url\":\"previews/2\",\"pics\":[\"1.png\",\"2.png\"],\"contents\":[\"dock\"]}"));
        Parcel parcel = Parcel.obtain();
        list.writeToParcel(parcel, 0);
        // The position must be rewound to 0 before reading back what was written.
        parcel.setDataPosition(0);
        // The reads must follow writeToParcel's order exactly: path, count, each pic, URL list,
        // contents list. A change to either side shifts every later field.
        assertEquals("/previews/2", parcel.readString());
        assertEquals(2, parcel.readInt());
        assertEquals("1.png", parcel.readString());
        assertEquals("2.png", parcel.readString());
        ArrayList urls = new ArrayList();
        parcel.readList(urls, null);
        // Each URL is the path, a slash and the pic name, so "/previews/2" and "1.png" give
        // "/previews/2/1.png".
        assertEquals(Arrays.asList("/previews/2/1.png", "/previews/2/2.png"), urls);
        ArrayList contents = new ArrayList();
        parcel.readList(contents, null);
        assertEquals(Arrays.asList("dock"), contents);
        parcel.recycle();
    }
}
