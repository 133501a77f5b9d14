/*
 * A ViewNode that draws one bitmap scaled about a pivot on a 300 ms timeline. open or close stamps
 * the start time and sets the status to 0. Each draw works out progress from the clock and sets
 * the status to 1 when time is up. Nothing redraws by itself, so a caller must keep drawing until
 * the status reads 1.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;

/**
 * The popup's fan background: it opens by growing out of the corner or edge its direction names
 * (0 bottom, 1 left, 2 left top, 3 top, 4 right, 5 right top) and closes by shrinking back.
 */
public class FanDrawer extends ViewNode {
    private static final long DURATION = 300;
    /** Pivot of each direction, as fractions of the width and height. */
    private static final float[][] PIVOTS = {
            {0.5f, 1f}, {0f, 0.5f}, {0f, 0f}, {0.5f, 0f}, {1f, 0.5f}, {1f, 0f}
    };

    private final NodeStatus status = new NodeStatus();
    private Bitmap background;
    private int direction;
    private boolean opening;
    /**
     * -1 means never started, and draw skips everything until open or close is called.
     */
    private long startTime = -1;

    public FanDrawer(Context context) {
        statuses.add(status);
    }

    /** Decodes the fan's picture, scaled to width by height when both are known. */
    public void loadBackground(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        background = bitmap;
    }

    public void setDirection(int direction) {
        // Out-of-range directions fall back to 0, the bottom pivot, so PIVOTS is never indexed out
        // of bounds.
        this.direction = direction < 0 || direction >= PIVOTS.length ? 0 : direction;
    }

    public void open() {
        start(true);
    }

    public void close() {
        start(false);
    }

    private void start(boolean open) {
        opening = open;
        startTime = SystemClock.uptimeMillis();
        status.state = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (background == null || startTime < 0) {
            return;
        }
        // Progress is clamped to 1: at 120 ms it is 0.4, giving scale 0.4 while opening and 0.6
        // while closing.
        float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) DURATION);
        if (t >= 1f) {
            status.state = 1;
        }
        float scale = opening ? t : 1f - t;
        // A finished close draws nothing.
        if (scale <= 0f) {
            return;
        }
        canvas.save();
        // Pivot in pixels: direction 4 on a 200x100 bitmap scales about (200, 50).
        canvas.scale(scale, scale, PIVOTS[direction][0] * background.getWidth(),
                PIVOTS[direction][1] * background.getHeight());
        canvas.drawBitmap(background, 0, 0, null);
        canvas.restore();
    }
}
