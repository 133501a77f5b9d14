/*
 * Pages through a list of online wallpapers passed in the intent, starting at a given index. The
 * user can download the shown wallpaper, or apply it if it is already downloaded. Download
 * progress for each item is kept in downloadProgress, which runs parallel to wallpapers. showItem
 * and onResume pass that progress to DeviceUtils.updateDownloadButton to set the button's state.
 * onCreate registers a receiver for the "com.baidu.launcher.download_progress" broadcast and a
 * content observer on ThemeConstants.DOWNLOAD_URI, each built with this activity, and onDestroy
 * unregisters both. Image loading is paused while the pager scrolls, flushed on pause and marked
 * as exiting on destroy.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.thememanager.download.DownloadHelper;
import com.baidu.launcher.thememanager.model.WallpaperOnlineItem;
import com.baidu.launcher.thememanager.util.DeviceUtils;
import com.baidu.launcher.thememanager.util.ImageLoader;
import com.baidu.launcher.thememanager.util.ImageSize;
import com.baidu.launcher.thememanager.util.StorageUtil;
import com.baidu.launcher.thememanager.util.ThemeConstants;
import com.baidu.launcher.thememanager.util.ThemeQuery;
import com.baidu.launcher.thememanager.util.WallpaperTask;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class WallpaperDetailOnlineActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    Button downloadButton;

    ArrayList wallpapers;
    /**
     * One entry per wallpaper at the same index. Java fills a new int array with zeros, so every
     * item starts at 0.
     */
    int[] downloadProgress;
    ImageLoader imageLoader;

    private TextView sizeText;

    private int originalWidth;
    private int originalHeight;

    private ImageSize imageSize;

    private WallpaperDownloadObserver contentObserver;

    int currentIndex = 0;
    private String category;

    private OnlinePagerAdapter pagerAdapter;

    /**
     * Makes sure the end-of-list toast appears at most once for each activity instance.
     */
    private boolean loadingEndShown = false;

    /**
     * The no-argument Handler binds to the thread that creates the activity, the main thread.
     * Handing it to the observer lets its change callbacks run where views can be touched.
     */
    private Handler handler = new Handler();

    private DownloadProgressReceiver downloadReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        originalWidth = getResources().getDimensionPixelSize(R.dimen.image_original_width);
        originalHeight = getResources().getDimensionPixelSize(R.dimen.image_original_height);
        if (getIntent() != null) {
            currentIndex = getIntent().getIntExtra("currentIndex", 0);
            category = getIntent().getStringExtra("currentCategory");
            // The list must be present, because its size sets the progress array on the next line.
            wallpapers = getIntent().getParcelableArrayListExtra("currentWallpaperList");
            downloadProgress = new int[wallpapers.size()];
            // Clamps the start index into the list. With 5 items, -3 becomes 0 and 7 becomes 4.
            if (currentIndex < 0) {
                currentIndex = 0;
            }

            if (currentIndex >= wallpapers.size()) {
                currentIndex = wallpapers.size() - 1;
            }
        }

        imageLoader = new ImageLoader(this);
        imageSize = new ImageSize(originalWidth, originalHeight);
        imageLoader.setImageSize(imageSize);

        contentObserver = new WallpaperDownloadObserver(this, handler);

        downloadReceiver = new DownloadProgressReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.launcher.download_progress");
        if (downloadReceiver != null) {
            registerReceiver(downloadReceiver, filter);
        }

        // Passing true also reports changes to URIs below DOWNLOAD_URI, not only the URI itself.
        getContentResolver()
                .registerContentObserver(ThemeConstants.DOWNLOAD_URI, true, contentObserver);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageLoader.setExiting(true);

        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }

        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    public void initViews() {
        setContentView(R.layout.wallpaper_detail_layout);
        findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titleBarContentText)).setText(category);
        findViewById(R.id.titleBarContent).setVisibility(View.VISIBLE);
        findViewById(R.id.backView).setOnClickListener(new OnlineBackClickListener(this));

        downloadButton = (Button) findViewById(R.id.setWallpaperBtn);
        downloadButton.setText(R.string.download_wallpaper);
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        sizeText = (TextView) findViewById(R.id.wallpaperSize);

        pagerAdapter = new OnlinePagerAdapter(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(2);
        // showItem is called directly, so the size and button match currentIndex at once, without
        // relying on a page-change callback.
        viewPager.setCurrentItem(currentIndex, true);
        showItem(currentIndex);
    }

    @Override
    public void onPageScrollStateChanged(int status) {
        // image loading is paused while the pager is moving
        if (status == ViewPager.SCROLL_STATE_IDLE) {
            imageLoader.setPaused(false);
        } else {
            imageLoader.setPaused(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires when the scrolled position is the last index, for example position 4 of 5 items.
        // The flag keeps the toast from repeating.
        if (wallpapers != null && position == wallpapers.size() - 1) {
            if (!loadingEndShown) {
                loadingEndShown = true;
                Toast.makeText(this, R.string.pull_wallpaper_gridview_loading_end,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        showItem(position);
    }

    /**
     * Shows the item's size as, for example, "512KB". The button state comes from both the item
     * and its stored progress at the same index.
     */
    public void showItem(int index) {
        currentIndex = index;
        sizeText.setText(String.valueOf(((WallpaperOnlineItem) wallpapers.get(currentIndex)).getSize()) + "KB");

        DeviceUtils.updateDownloadButton(this, downloadButton, (WallpaperOnlineItem) wallpapers.get(currentIndex),
                downloadProgress[currentIndex]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            overridePendingTransition(R.anim.exit_left_in, R.anim.exit_right_out);
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * The checks run in this order: SD card, free space, already downloaded, network. The first
     * check that fails shows a centered toast and returns, so a download starts only when all of
     * them pass.
     */
    public void downloadWallpaper() {
        if (!StorageUtil.isSdcardAvailable()) {
            Toast toast = Toast.makeText(this, R.string.sdcard_not_available,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        if (!StorageUtil.hasFreeSpace()) {
            Toast toast = Toast.makeText(this, R.string.toast_download_fail_storage,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // already downloaded: apply it directly
        if (ThemeQuery.isDownloaded(this, ((WallpaperOnlineItem) wallpapers.get(currentIndex)).getName())) {
            downloadButton.setEnabled(false);
            ApplyDownloadedCallback callback = new ApplyDownloadedCallback(this);
            String seletedPath = StorageUtil.getWallpaperPath(((WallpaperOnlineItem) wallpapers
                    .get(currentIndex)).getName());
            new WallpaperTask(this, callback).execute(seletedPath);
            return;
        }

        if (DeviceUtils.isNetworkAvailable(this)) {
            try {
                StatsReporter.onWallpaperDownload(getApplicationContext());
                // The button is disabled and relabeled before the download starts. If the request
                // throws, the exception is printed and the button is restored.
                downloadButton.setEnabled(false);
                downloadButton.setText(getString(R.string.downloading_wallpaper));
                // The item's index is passed along with the item itself.
                DownloadHelper.downloadWallpaper(this, (WallpaperOnlineItem) wallpapers.get(currentIndex), currentIndex);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A progress of 0 sets the button back to its idle state for this item.
                DeviceUtils.updateDownloadButton(this, downloadButton, (WallpaperOnlineItem) wallpapers.get(currentIndex), 0);
            } catch (Exception e) {
                e.printStackTrace();
                DeviceUtils.updateDownloadButton(this, downloadButton, (WallpaperOnlineItem) wallpapers.get(currentIndex), 0);
            }
        } else {
            Toast toast = Toast.makeText(this, R.string.network_exception,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.onPause(this);

        imageLoader.flush();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.onResume(this);
        // Runs on every resume, so progress recorded while the screen was paused is shown when it
        // returns.
        DeviceUtils.updateDownloadButton(this, downloadButton, (WallpaperOnlineItem) wallpapers.get(currentIndex),
                downloadProgress[currentIndex]);
    }
}
