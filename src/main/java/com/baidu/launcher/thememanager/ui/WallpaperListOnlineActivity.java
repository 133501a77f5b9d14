/*
 * Shows one category of online wallpapers as a thumbnail grid. Pages load asynchronously, and the
 * screen switches between loading, error and grid views. onCreate sets up an image loader at
 * thumbnail size with a placeholder image and builds the grid adapter with gridCallback. Only when
 * an intent is present does it build the views and request page 1 with a length of 10.
 * LoadOnlineWallpapersTask receives this activity, and updateView chooses which view to show from
 * loadState. loadState is static, so all instances of this activity share it.
 */
package com.baidu.launcher.thememanager.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.thememanager.adapter.WallpaperGridAdapter;
import com.baidu.launcher.thememanager.util.ImageLoader;
import com.baidu.launcher.thememanager.util.ImageSize;

import java.util.ArrayList;

public class WallpaperListOnlineActivity extends BaseActivity {
    int thumbnailWidth;
    int thumbnailHeight;
    GridView gridView;
    WallpaperGridAdapter adapter;

    private ImageLoader imageLoader;
    private WallpaperGridCallback gridCallback = new WallpaperGridCallback(this);
    ArrayList items;

    int page = 0;
    /**
     * Starts at 2, the loading state, using the codes listed above updateView.
     */
    static int loadState = 2;

    private View errorView;
    private View loadingView;
    ArrayList moreItems;
    String category;

    /**
     * asynchronous load wallpaper data, must in the ui thread
     */
    final void loadPage(int pageNo, int length) {
        // Only the first page resets the state to loading, which hides the grid behind the loading
        // view. Later pages leave loadState unchanged, so the grid stays visible while they load.
        if (pageNo == 1) {
            loadState = 2;
        }
        new LoadOnlineWallpapersTask(this, pageNo, length).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        thumbnailWidth = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_width);
        thumbnailHeight = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_height);
        imageLoader = new ImageLoader(this);
        ImageSize imageSize = new ImageSize(thumbnailWidth, thumbnailHeight);

        imageLoader.setImageSize(imageSize);
        imageLoader.setLoadingImage(R.drawable.wallpaper_default_preview);
        adapter = new WallpaperGridAdapter(this, imageLoader, gridCallback);

        if (getIntent() != null) {
            category = getIntent().getStringExtra("currentCategory");

            // The views and the first page request both depend on the intent being present.
            initViews();
            // Requests page 1 with a length of 10.
            loadPage(1, 10);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageLoader.setExiting(true);
    }

    private void initViews() {
        setContentView(R.layout.wallpaper_main);
        findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.titleBarContent).setVisibility(View.VISIBLE);
        findViewById(R.id.backView).setOnClickListener(new ListBackClickListener(this));
        
        TextView title = ((TextView) findViewById(R.id.titleBarContentText));
        title.setText(category);
        findViewById(R.id.titleBarBack).setVisibility(View.VISIBLE);

        errorView = findViewById(R.id.wallpaper_error);
        Button retry = (Button) findViewById(R.id.wallpaper_error_reload);
        retry.setOnClickListener(new ReloadClickListener(this));
        loadingView = findViewById(R.id.wallpaper_loading);

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes. All other keys go on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            overridePendingTransition(R.anim.exit_left_in, R.anim.exit_right_out);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void onPause() {
        super.onPause();
        // Pending image work is flushed when the screen leaves the foreground; onDestroy later
        // marks the loader as exiting.
        imageLoader.flush();
        StatsReporter.onPause(this);
    }

    public void onResume() {
        super.onResume();
        // Redraws the visible grid cells on every return to the screen so they reflect the
        // adapter's current data.
        adapter.notifyDataSetChanged();
        StatsReporter.onResume(this);
    }

    // 0: loaded, 1: error, 2: loading, 3: loaded and no more pages
    public void updateView() {
        // States 0 and 3 both show the grid and refresh the adapter; 3 also shows the end-of-list
        // toast. Any other value leaves every view as it is.
        switch (loadState) {
            case 0:
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
                break;
            case 1:
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                break;
            case 2:
                errorView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 3:
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
                Toast.makeText(this, R.string.pull_wallpaper_gridview_loading_end,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
