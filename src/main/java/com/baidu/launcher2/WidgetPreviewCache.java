/*
 * Builds and caches preview bitmaps for app widget providers, keyed by provider component, through
 * one process-wide instance. A caller first sets the launcher, which supplies resources, spans and
 * the package manager. It also sets the provider list and an optional listener, then calls
 * LoadPreviews to start a background task that renders each listed provider into the shared map.
 * If the task reports success and a listener is set, the listener is told and the cache locks, so
 * later LoadPreviews calls do nothing. Only destoryPreviews recycles the bitmaps, unlocks the
 * cache and notifies the listener again. getPreview returns null while loading and otherwise
 * renders a missing entry on demand.
 */
package com.baidu.launcher2;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WidgetPreviewCache {

    /**
     * Fraction of the app icon size used as padding around an icon drawn without a preview image;
     * with a 48px icon it gives a 12px offset.
     */
    private static final float sWidgetPreviewIconPaddingPercentage = 0.25f;
    private static WidgetPreviewCache instance;
    private static final String TAG = "WidgetPreviewCache";

    private PreviewLoadTask loadingTask;

    /**
     * Starts true, so getPreview returns null until a task finishes, or until the latest task is
     * cancelled.
     */
    private boolean isLoading = true;
    /**
     * Set only after a successful load reported to a listener; while set, LoadPreviews is skipped,
     * and only destoryPreviews clears it.
     */
    private boolean locked = false;

    private ArrayList<AppWidgetProviderInfo> mWidgetsList = new ArrayList<AppWidgetProviderInfo>();
    // Shared with the load task's thread, which a destroy does not stop at once.
    private Map<ComponentName, Bitmap> widgetPreview =
            Collections.synchronizedMap(new HashMap<ComponentName, Bitmap>());

    private Drawable mDefaultWidgetBackground;
    private Launcher mLauncher;

    private int mAppIconSize;
    /**
     * Preview size limits in pixels, filled lazily by initPreviewSize; zero means not yet
     * computed.
     */
    private int maxWidgetHeight;
    private int maxWidgetWidth;

    private WidgetPreviewLoadListener mListener;

    private WidgetPreviewCache() {

    }

    public static synchronized WidgetPreviewCache getInstance() {
        if (instance == null) {
            instance = new WidgetPreviewCache();
        }
        return instance;
    }

    /**
     * Must be called before LoadPreviews, because the load task uses the launcher for spans, the
     * workspace and drawables.
     */
    public void setLauncher(Launcher launcher){
        mLauncher = launcher;
        Resources resource = mLauncher.getResources();
        mDefaultWidgetBackground = resource.getDrawable(R.drawable.default_widget_preview_holo);
        mAppIconSize = resource.getDimensionPixelSize(R.dimen.app_icon_size);
    }

    public void setPreviewLoadListener(WidgetPreviewLoadListener listener) {
        mListener = listener;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not change what the next load
     * renders.
     */
    public void initWidgetsList(ArrayList<AppWidgetProviderInfo> widgetList) {
        mWidgetsList.clear();
        for (AppWidgetProviderInfo info : widgetList) {
            mWidgetsList.add(info);
        }
    }

    /**
     * The task always gets isReload true, so every run clears and rebuilds the whole map.
     */
    public synchronized void LoadPreviews() {
        if (!locked) {
            cancelPreviousTask();
            loadingTask = new PreviewLoadTask();
            isLoading = true;
            // default isReload is true
            loadingTask.execute(true);
        }
    }

    private void cancelPreviousTask() {
        if (isLoading && loadingTask != null) {
            // cancel(false) does not interrupt doInBackground; the loop runs on, but onCancelled
            // runs instead of onPostExecute.
            loadingTask.cancel(false);
        }
    }

    public synchronized void destoryPreviews() {
        cancelPreviousTask();
        // Keeps getPreview returning null; onCancelled of the cancelled latest task sets it back
        // to false.
        isLoading = true;
        locked = false;
        clearPreviews();
        if (mListener != null) {
            mListener.onLoadFinished();
        }
    }

    private void clearPreviews() {
        // Iterating a synchronized map needs its lock held by hand; recycling before clear
        // releases pixel memory at once.
        synchronized (widgetPreview) {
            for (Bitmap old : widgetPreview.values()) {
                if (old != null) {
                    old.recycle();
                }
            }
            widgetPreview.clear();
        }
    }

    public Bitmap getPreview(AppWidgetProviderInfo info) {
        Bitmap peview = null;
        if (!isLoading && info != null) {
            // Runs on the caller's thread; a miss renders the preview synchronously and stores it.
            peview = widgetPreview.get(info.provider);
            if (peview == null && mLauncher!= null) {
                int[] spans = mLauncher.getSpanForWidget(info);
                peview = getWidgetPreview(info.provider,
                    info.previewImage, info.icon, spans[0], spans[1]);
                widgetPreview.put(info.provider, peview);
            }
        }
        return peview;
    }

    private Bitmap getWidgetPreview(ComponentName provider, int previewImage,
            int iconId, int cellHSpan, int cellVSpan) {
        Bitmap preview = null;
        // A zero span in either direction yields no preview.
        if (cellHSpan == 0 || cellVSpan == 0) {
            return null;
        }

        initPreviewSize();
        // Still zero when no launcher was set, so nothing can be sized.
        if (maxWidgetWidth == 0 || maxWidgetHeight == 0) {
            return null;
        }

        String packageName = provider.getPackageName();

        // A negative limit is treated as no limit in that direction.
        if (maxWidgetWidth < 0) {
            maxWidgetWidth = Integer.MAX_VALUE;
        }
        if (maxWidgetHeight < 0) {
            maxWidgetHeight = Integer.MAX_VALUE;
        }

        // Load the preview image if possible
        Drawable drawable = null;
        if (previewImage != 0) {
            drawable = mLauncher.getPackageManager().getDrawable(packageName, previewImage, null);
            if (drawable == null) {
                Log.w(TAG, "Can't load widget preview drawable 0x" +
                        Integer.toHexString(previewImage) + " for provider: " + provider);
            }
        }

        boolean widgetPreviewExists = (drawable != null);
        int bitmapWidth;
        int bitmapHeight;
        if (widgetPreviewExists) {
            bitmapWidth = drawable.getIntrinsicWidth();
            bitmapHeight = drawable.getIntrinsicHeight();
        } else {
            // With no preview image, the size comes from the workspace cell estimate; square spans
            // instead use icon plus padding, e.g. a 48px icon gives 72px for 1x1 and 96px for 2x2
            // or larger.
            bitmapWidth = mLauncher.getWorkspace().estimateCellWidth(cellHSpan);
            bitmapHeight = mLauncher.getWorkspace().estimateCellHeight(cellVSpan);
            if (cellHSpan == cellVSpan) {
                int minOffset = (int) (mAppIconSize * WidgetPreviewCache.sWidgetPreviewIconPaddingPercentage);
                if (cellHSpan <= 1) {
                    bitmapWidth = bitmapHeight = mAppIconSize + minOffset * 2;
                } else {
                    bitmapWidth = bitmapHeight = mAppIconSize + minOffset * 4;
                }
            }
        }
        // Width is fitted first, then height is checked at that scale: 400x300 with limits 200x100
        // gives 0.5, but 150 > 100, so the scale becomes 1/3 and the result is 133x100.
        float scale = 1.0f;
        if (bitmapWidth > maxWidgetWidth) {
            // apply scale value according to maxWidgetWidth
            scale = maxWidgetWidth / (float) bitmapWidth;
        }
        if (bitmapHeight * scale > maxWidgetHeight) {
            // apply scale value according to maxWidgetHeight
            scale = maxWidgetHeight / (float) bitmapHeight;
        }

        // if bitmap size larger than maxWidgetWidth or maxWidgetHeight
        // resize it.
        if (scale != 1.0f) {
            bitmapWidth = (int) (bitmapWidth * scale);
            bitmapHeight = (int) (bitmapHeight * scale);

        }

        // Any failed allocation, including running out of memory, returns a null preview, which is
        // then stored in the map.
        try{
            preview = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }catch(Exception e){
            return preview;
        }catch(Error e){
            return preview;
        }

        if (widgetPreviewExists) {
            renderDrawableToBitmap(drawable, preview, 0, 0, bitmapWidth, bitmapHeight);
        } else {
            int minOffset = (int) (mAppIconSize * WidgetPreviewCache.sWidgetPreviewIconPaddingPercentage);
            int smallestSide = Math.min(bitmapWidth, bitmapHeight);
            // Shrinks the icon only when the bitmap is smaller than icon plus padding: a 60px side
            // with a 48px icon gives 60/72, about 0.83.
            float iconScale = Math.min((float) smallestSide / (mAppIconSize + 2 * minOffset), 1f);
            // A 1x1 widget gets the icon alone, with no background frame.
            if (cellHSpan != 1 || cellVSpan != 1) {
                renderDrawableToBitmap(mDefaultWidgetBackground, preview, 0, 0, bitmapWidth,
                        bitmapHeight);
            }
            try {
                Drawable icon = getWidgetIcon(packageName, iconId);
                // Centres the scaled icon in the bitmap.
                int hoffset = (int) (bitmapWidth / 2 - (mAppIconSize * iconScale) / 2);
                int yoffset = (int) (bitmapHeight / 2 - (mAppIconSize * iconScale) / 2);
                int width = (int) (mAppIconSize * iconScale);
                int height = (int) (mAppIconSize * iconScale);
                renderDrawableToBitmap(icon, preview, hoffset, yoffset, width, height);
            } catch (Resources.NotFoundException e) {

            }
        }

        return preview;
    }

    private void initPreviewSize() {
        // Computes only while a limit is zero; with no launcher both limits stay zero.
        if (maxWidgetWidth == 0 || maxWidgetHeight == 0) {
            if (mLauncher == null) {
                return;
            }
            Resources res = mLauncher.getResources();

            int parentPaddingHorizontal = res.getDimensionPixelSize(R.dimen.launcher_list_padding)
                    * 2 + res.getDimensionPixelSize(R.dimen.widget_list_spacing);
            int paddingHorizontal = res.getDimensionPixelSize(R.dimen.widget_padding) * 2
                    + res.getDimensionPixelSize(R.dimen.app_widget_preview_padding_left);
            // Half of the display width left after the list padding and spacing, minus per-widget
            // padding and 5px.
            maxWidgetWidth = (res.getDisplayMetrics().widthPixels - parentPaddingHorizontal) /  2 - paddingHorizontal - 5;

            Paint paint = new Paint();
            paint.setTextSize(res.getDimensionPixelSize(R.dimen.widget_title_size));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Title line height, from the font top down to the descent, plus 10px.
            int titleHeight = (int) Math.ceil(fm.descent - fm.top) + 10;
            int paddingVertical = titleHeight + res.getDimensionPixelSize(R.dimen.widget_title_margin_bottom) + res.getDimensionPixelSize(R.dimen.app_widget_preview_padding_top);
            // Fixed preview height minus title, margins and 5px.
            maxWidgetHeight = res.getDimensionPixelSize(R.dimen.widget_preview_height) - paddingVertical - 5;
        }
    }

    private void renderDrawableToBitmap(Drawable d, Bitmap bitmap, int x, int y, int w, int h) {
        if (bitmap != null) {
            Canvas c = new Canvas(bitmap);
            // Bounds are restored afterwards because the same drawable, such as the default
            // background, is drawn again at other sizes.
            Rect oldBounds = d.copyBounds();
            d.setBounds(x, y, x + w, y + h);
            d.draw(c);
            d.setBounds(oldBounds); // Restore the bounds
            // Detaches the bitmap from the canvas.
            c.setBitmap(null);
        }
    }

    private Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d = null;
        try {
            d = resources.getDrawable(iconId);
        } catch (Resources.NotFoundException e) {
            d = null;
        }
        // Falls back to the default activity icon when the resource is missing.
        if (d == null) {
            // default icon
            d = mLauncher.getPackageManager().getDefaultActivityIcon();
        }
        return d;
    }

    private Drawable getWidgetIcon(String packageName, int iconId) {
        PackageManager pm = mLauncher.getPackageManager();
        Resources resources = null;
        try {
            resources = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        // An unknown package or a zero icon id also gets the default activity icon.
        if (resources != null && iconId != 0) {
            return getFullResIcon(resources, iconId);
        }

        return pm.getDefaultActivityIcon();
    }

    /**
     * Receives one argument, isReload; its result tells onPostExecute whether the previews were
     * rebuilt.
     */
    private class PreviewLoadTask extends AsyncTask<Boolean, Void, Boolean> {

        public PreviewLoadTask() {
            // Runs on the thread that creates the task, so the limits are known before
            // doInBackground checks them.
            initPreviewSize();
        }

        @Override
        protected Boolean doInBackground(Boolean... args) {
            // Without limits the result is false, so onPostExecute neither notifies nor locks.
            if (args.length != 1 || maxWidgetWidth == 0 || maxWidgetHeight == 0) {
                return false;
            }

            boolean isReload = args[0];
            // Rebuilds only on reload or when the map is empty; otherwise nothing changes.
            if (isReload || widgetPreview.isEmpty()) {
                clearPreviews();
                try{
                    for (AppWidgetProviderInfo info : mWidgetsList) {
                        int[] spans = mLauncher.getSpanForWidget(info);
                        widgetPreview.put(info.provider, getWidgetPreview(info.provider,
                                info.previewImage, info.icon, spans[0], spans[1]));
                    }
                }catch(Exception e){
                    // Any exception drops all entries and reports no update.
                    widgetPreview.clear();
                   return false;
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean update) {
            // Set whatever the result, so getPreview can afterwards render entries on demand.
            isLoading = false;
            if (update && mListener != null) {
                mListener.onLoadFinished();
                locked = true;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A newer load may be running; only the latest task ends the loading state.
            if (loadingTask == this) {
                isLoading = false;
            }
        }
    }

    /**
     * Notified from onPostExecute after a successful load with previews, and from destoryPreviews
     * on its caller's thread.
     */
    public interface WidgetPreviewLoadListener {
        public void onLoadFinished();
    }
}
