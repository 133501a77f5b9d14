/*
 * Shows locally stored wallpapers one at a time, with the selected one's size and buttons to apply
 * or delete it. onCreate reads the "currentItem" extra and sets up an image loader at the
 * original-image dimensions. It then builds the views and starts LoadLocalWallpapersTask with this
 * activity. The static wallpapers list is replaced by an empty one on every creation.
 * applyWallpaper and deleteWallpaper do nothing while it is empty. showItem indexes it directly,
 * so it must only get an index that is in range. Page selection sets currentIndex, and apply and
 * delete both act on the item at that index.
 */
package com.baidu.launcher.thememanager.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.model.WallpaperLocalItem;
import com.baidu.launcher.thememanager.util.ImageLoader;
import com.baidu.launcher.thememanager.util.ImageSize;
import com.baidu.launcher.thememanager.util.StorageUtil;
import com.baidu.launcher.thememanager.util.WallpaperTask;
import com.baidu.launcher.ui.common.AlertDialogBuilder;

import java.util.ArrayList;

public class WallpaperDetailLocalActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener {
    ViewPager viewPager;
    Button applyButton;
    /**
     * Static, so one list is shared by every instance of this activity; onCreate replaces it with
     * a new empty list each time.
     */
    static ArrayList wallpapers;

    ImageLoader imageLoader;
    private TextView sizeText;

    private int originalWidth;
    private int originalHeight;

    private ImageSize imageSize;

    WallpaperPagerAdapter adapter;

    /**
     * Index of the shown wallpaper. It starts at 0 and changes only in showItem, so apply and
     * delete act on item 0 until a page is selected.
     */
    int currentIndex = 0;

    private TextView titleText;

    /**
     * Null when the intent carries no "currentItem" extra.
     */
    String currentItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which runs later in initViews; requesting a window
        // feature after content is set is not allowed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        originalWidth = getResources().getDimensionPixelSize(R.dimen.image_original_width);
        originalHeight = getResources().getDimensionPixelSize(R.dimen.image_original_height);

        if (getIntent() != null) {
            currentItem = getIntent().getStringExtra("currentItem");
        }

        wallpapers = new ArrayList();

        imageLoader = new ImageLoader(this);

        imageSize = new ImageSize(originalWidth, originalHeight);
        imageLoader.setImageSize(imageSize);
        initViews();
        // Started last, so every view field is already bound when the task begins.
        new LoadLocalWallpapersTask(this).execute();
    }

    public void initViews() {
        setContentView(R.layout.wallpaper_detail_layout);
        findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.titleBarContent).setVisibility(View.VISIBLE);
        findViewById(R.id.backView).setOnClickListener(new BackClickListener(this));
        titleText = (TextView) findViewById(R.id.titleBarContentText);
        titleText.setText(R.string.local_wallpaper);

        View deleteButton = findViewById(R.id.titleBarDel);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new DeleteClickListener(this));

        sizeText = (TextView) findViewById(R.id.wallpaperSize);

        applyButton = (Button) findViewById(R.id.setWallpaperBtn);
        applyButton.setText(R.string.apply_wallpaper);
        applyButton.setOnClickListener(new ApplyClickListener(this));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showItem(position);
    }

    /**
     * Records the index and shows the size with a "KB" suffix; an item whose getSize returns 512
     * shows "512KB".
     */
    final void showItem(int index) {
        currentIndex = index;
        sizeText.setText(String.valueOf(((WallpaperLocalItem) wallpapers.get(currentIndex)).getSize()) + "KB");
    }

    public void applyWallpaper() {
        // The SD card check comes first, so a missing card shows a centered toast even when the
        // list is empty.
        if (!StorageUtil.isSdcardAvailable()) {
            Toast toast = Toast.makeText(this, R.string.sdcard_not_available,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if (wallpapers.size() > 0) {
            // The button is disabled before the task starts, so further taps are ignored while a
            // wallpaper is being applied; nothing in this class enables it again.
            applyButton.setEnabled(false);
            ApplyWallpaperCallback callback = new ApplyWallpaperCallback(this);
            String seletedPath = ((WallpaperLocalItem) wallpapers.get(currentIndex)).getPath();
            int type = ((WallpaperLocalItem) wallpapers.get(currentIndex)).getType();
            // Unlike the online screen, the item's type is passed to WallpaperTask together with
            // its path.
            new WallpaperTask(this, type, callback).execute(seletedPath);
        }
    }

    public void deleteWallpaper() {
        if (wallpapers.size() > 0) {
            // The built-in check runs before the SD card check, so a built-in wallpaper always
            // gets the "cannot delete" toast, even without a card.
            int type = ((WallpaperLocalItem) wallpapers.get(currentIndex)).getType();
            // type 4 is a built-in wallpaper, which cannot be deleted
            if (type == 4) {
                Toast toast = Toast.makeText(this, R.string.delete_default_wallpapwe,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            if (!StorageUtil.isSdcardAvailable()) {
                Toast toast = Toast.makeText(this, R.string.sdcard_not_available,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // The dialog only asks for confirmation; the actual deletion is left to
            // DeleteConfirmListener, and DeleteCancelListener handles the no answer.
            new AlertDialogBuilder(this).setTitle(R.string.delete_wallpaper_title)
                    .setMessage(R.string.delete_walppaper_content)
                    .setPositiveButton(R.string.confirm_wallpaper_yes, new DeleteConfirmListener(this))
                    .setNegativeButton(R.string.confirm_wallpaper_no, new DeleteCancelListener(this)).create().show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the activity. Every other key, and repeated back
        // events, go on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            // Called right after finish so that this exit uses the custom slide animations.
            overridePendingTransition(R.anim.exit_left_in, R.anim.exit_right_out);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
