package com.baidu.launcher.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Icon work of the launcher: icons scaled to the icon size, folder icons, and the theme's
 * drawables.
 */
public class BitmapLoader {

    /** Icon size in pixels. */
    static int getIconSize(Context context) {
        return context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    /** Draws the drawable centred into an icon-sized bitmap, keeping its aspect ratio. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = getIconSize(context);
        int w = icon.getIntrinsicWidth();
        int h = icon.getIntrinsicHeight();
        if (w > 0 && h > 0) {
            float ratio = (float) w / h;
            if (w > h) {
                h = (int) (size / ratio);
                w = size;
            } else {
                w = (int) (size * ratio);
                h = size;
            }
        } else {
            w = size;
            h = size;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int left = (size - w) / 2;
        int top = (size - h) / 2;
        icon.setBounds(left, top, left + w, top + h);
        icon.draw(canvas);
        canvas.setBitmap(null);
        return bitmap;
    }
}
