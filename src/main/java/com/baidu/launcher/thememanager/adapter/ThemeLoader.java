/*
 * Creates the pages of a theme preview pager on demand. A whole theme gets an info page first,
 * then every item gets one picture page, filled by an ImageLoader. In infinite mode the count
 * becomes huge and positions wrap by modulo onto the real pages. Auto play attaches to the first
 * pager that asks for a page, then turns it every three seconds through a Handler until
 * setAutoPlay(false) or release stops it.
 */
package com.baidu.launcher.thememanager.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.util.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Pages of a theme's preview pictures (URLs or files). For a whole theme (component type -1) the
 * first page tells about the theme: author, version, size, downloads, date and contact.
 */
public class ThemeLoader extends PagerAdapter {
    /**
     * Milliseconds between automatic page turns.
     */
    private static final long AUTO_PLAY_DELAY = 3000;

    private final Context context;
    private final int componentType;
    private final List items;
    private final View.OnClickListener listener;
    private final ImageLoader imageLoader;
    private final Handler handler = new Handler();
    private boolean infinite;
    private boolean autoPlay;
    /**
     * Taken from the first container that is a ViewPager. Auto play can only turn pages once this
     * is set.
     */
    private ViewPager pager;
    private String author = "";
    private String version = "";
    private String tel = "";
    private String date = "";
    private int downloadNum;
    private long size;
    private String packagePath;

    /**
     * Reposts itself after each turn, so one post keeps the pages turning until its callbacks are
     * removed.
     */
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (pager != null && getCount() > 0) {
                // Wraps from the last page back to 0. In infinite mode getCount is
                // Integer.MAX_VALUE, so the wrap is only reached at the very end.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % getCount(), true);
                handler.postDelayed(this, AUTO_PLAY_DELAY);
            }
        }
    };

    public ThemeLoader(Context context, int componentType, List items, View.OnClickListener listener) {
        this.context = context;
        this.componentType = componentType;
        this.items = items;
        this.listener = listener;
        imageLoader = new ImageLoader(context);
    }

    /** Whether paging past the last page starts again at the first. */
    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    /** Whether the pages turn by themselves. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Turning auto play on posts nothing here; the first post happens when the first page is
        // made.
        if (!autoPlay) {
            handler.removeCallbacks(advance);
        }
    }

    public void setItemInfo(String author, String version, String tel, String date, int downloadNum, long size) {
        // A null author or version becomes empty text for the info page.
        this.author = author == null ? "" : author;
        this.version = version == null ? "" : version;
        this.tel = tel;
        this.date = date;
        this.downloadNum = downloadNum;
        this.size = size;
    }

    /** A local theme: its size is its file's when size is 0. */
    public void setThemeInfo(String previewPath, String packagePath, String author, String version, long size,
            String previewUrl) {
        this.packagePath = packagePath;
        // The package file's length is used only when no size was given. For example, size 0 and a
        // 2 MB file give 2097152. Download count, contact and date are left blank.
        setItemInfo(author, version, "", "", 0, size == 0 && packagePath != null ? new File(packagePath).length() : size);
    }

    private int infoPages() {
        // A whole theme gets one extra leading page for its info; components get none.
        return componentType == -1 ? 1 : 0;
    }

    private int realCount() {
        return items.size() + infoPages();
    }

    @Override
    public int getCount() {
        // With infinite on and something to show, the pager gets Integer.MAX_VALUE positions,
        // mapped back by modulo in instantiateItem. An empty list stays at 0, so that modulo never
        // divides by zero.
        return infinite && realCount() > 0 ? Integer.MAX_VALUE : realCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only the first ViewPager container is kept, so auto play is scheduled once per adapter.
        if (pager == null && container instanceof ViewPager) {
            pager = (ViewPager) container;
            if (autoPlay) {
                handler.postDelayed(advance, AUTO_PLAY_DELAY);
            }
        }
        // Maps a pager position to an item. With 3 pictures and an info page, realCount is 4:
        // position 5 gives 5 % 4 - 1 = 0, the first picture, and position 4 gives -1, the info
        // page.
        int index = position % realCount() - infoPages();
        View page;
        if (index < 0) {
            TextView info = new TextView(context);
            info.setGravity(Gravity.CENTER);
            info.setText(context.getString(R.string.theme_info, author, version,
                    Formatter.formatFileSize(context, size), downloadNum, date, tel));
            page = info;
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each item is cast to String, a URL or file path for the image loader.
            imageLoader.loadImage((String) items.get(index), image);
            page = image;
        }
        // Every page, the info page included, sends taps to the same listener.
        page.setOnClickListener(listener);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Stops the pages turning and the pictures loading. */
    public void release() {
        // Removes the self-reposting advance first, then marks the image loader as exiting and
        // flushes it, so nothing keeps running after the pager is gone.
        handler.removeCallbacks(advance);
        imageLoader.setExiting(true);
        imageLoader.flush();
    }
}
