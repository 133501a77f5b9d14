package com.baidu.launcher.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.launcher.data.model.AppInfo2;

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

    /** Whether the app of info, an AppInfo2, can be uninstalled: system apps cannot. */
    public static boolean isRemovable(Context context, Object info) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(
                    ((AppInfo2) info).componentName.getPackageName(), 0);
            return (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
