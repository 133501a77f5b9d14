/*
 * loadImage sets the placeholder at once and queues a decode on a single background thread, so
 * loads run one at a time in request order; the finished bitmap is cached and posted back to the
 * main thread. A view's tag records its latest source so a late result doesn't overwrite a reused
 * view. setPaused holds queued loads in waitWhilePaused, and setExiting releases them so they end
 * without decoding.
 */
package com.baidu.launcher.thememanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures (http URLs, file paths, or "asset:" paths) into image views on a background
 * thread, scaled down to the set size and kept in a memory cache. While paused, loads wait.
 */
public class ImageLoader {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Capacity 8 MiB, counted in bytes through sizeOf (row bytes times height), so large bitmaps
     * push older ones out.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    /**
     * Target size for sampling; pictures are only reduced by powers of two while both sides stay
     * at least this size.
     */
    private ImageSize size = new ImageSize(480, 800);
    private Bitmap loadingImage;
    private boolean paused;
    /**
     * Volatile because queued tasks read it outside the lock.
     */
    private volatile boolean exiting;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void setImageSize(ImageSize size) {
        this.size = size;
    }

    public void setLoadingImage(int resId) {
        loadingImage = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            notifyAll();
        }
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
        // Unpausing wakes tasks blocked in waitWhilePaused, which then see exiting and return.
        setPaused(false);
    }

    /** Drops the cached pictures. */
    public void flush() {
        cache.evictAll();
    }

    /** Shows the picture at src in view; the view shows the loading image until it is there. */
    public void loadImage(final String src, final ImageView view) {
        // A null source just shows the placeholder and starts no load.
        Bitmap cached = src == null ? null : cache.get(src);
        view.setTag(src);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageBitmap(loadingImage);
        if (src == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                if (exiting) {
                    return;
                }
                final Bitmap bitmap = decode(src);
                if (bitmap == null) {
                    return;
                }
                // Cached even when the view has since moved to another source, so the next request
                // for this source is served from memory.
                cache.put(src, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (src.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private synchronized void waitWhilePaused() {
        // An interrupt ends the wait and the task goes on to decode.
        while (paused && !exiting) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private InputStream open(String src) throws Exception {
        if (src.startsWith("http:") || src.startsWith("https:")) {
            return new URL(src).openStream();
        }
        if (src.startsWith("asset:")) {
            // Strips the six-character "asset:" prefix, so "asset:a/b.png" opens a/b.png in the
            // assets.
            return context.getAssets().open(src.substring(6));
        }
        return new java.io.FileInputStream(src);
    }

    private Bitmap decode(String src) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = open(src);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int sample = 1;
            // Example: a 2000x3200 picture with the default 480x800 size gives sample 2, then 4
            // (500x800), and stops since 250 is below 480.
            while (opts.outWidth / (sample * 2) >= size.width && opts.outHeight / (sample * 2) >= size.height) {
                sample *= 2;
            }
            // Fresh options so inJustDecodeBounds is off for the real decode; the stream is opened
            // again because the first one was read for the bounds.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = open(src);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
