/*
 * Scales the whole bitmap into the drawable's bounds with one filtering paint, whose alpha and
 * colour filter apply to every draw. The alpha can be given at construction or changed later
 * through setIconAlpha or Drawable's setAlpha, both of which redraw.
 */
package com.baidu.launcher.ui.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * An icon bitmap drawn into its bounds with an alpha, so a hidden or fading item can be dimmed
 * without touching its label. The intrinsic size is the bitmap's size times the scale.
 */
public class AlphaDrawable extends Drawable {

    private final Bitmap bitmap;
    private final float scale;
    /**
     * Bitmap filtering smooths the picture when the bounds differ from the bitmap's size.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public AlphaDrawable(Bitmap bitmap) {
        this(bitmap, 1f);
    }

    /** Draws the bitmap at the given alpha (0-255), as LauncherConfig.iconAlpha holds it. */
    public AlphaDrawable(Bitmap bitmap, int alpha) {
        // An int second argument selects this constructor, so a scale must be passed as a float
        // such as 1f.
        this(bitmap, 1f);
        paint.setAlpha(alpha);
    }

    /** Draws the bitmap scaled, for example 0.5 gives a 48 px icon from a 96 px bitmap. */
    public AlphaDrawable(Bitmap bitmap, float scale) {
        this.bitmap = bitmap;
        this.scale = scale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setIconAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The size is truncated: a 75 px bitmap at scale 0.5 reports 37.
        return (int) (bitmap.getWidth() * scale);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (bitmap.getHeight() * scale);
    }

    @Override
    public void setAlpha(int alpha) {
        setIconAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
