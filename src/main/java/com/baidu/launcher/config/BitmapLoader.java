/*
 * Builds launcher icon bitmaps and caches the theme's drawables. Plain icons are fitted into a
 * square whose side comes from a dimension resource. Folder icons paint up to four member icons
 * over a cached background, and dock icons get a fading reflection below them. The theme drawables
 * live in static fields that are filled on first request and shared by every caller. reload()
 * nulls them, so the next request decodes the resources of the current theme.
 */
package com.baidu.launcher.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.launcher.R;
import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.ui.common.AlphaDrawable;

import java.util.List;

/**
 * Icon work of the launcher: icons scaled to the icon size, folder icons drawn from their members'
 * icons, and the theme's drawables, which are kept until the theme changes ({@link #reload}).
 */
public class BitmapLoader {
    /**
     * Each cache is null until first requested, and null again after reload().
     */
    private static Drawable bubble;
    private static Drawable folderHighlight;
    private static Bitmap cellBackground;
    private static Bitmap cellForeground;
    private static Bitmap folderBackground;
    private static Bitmap folderOpenBackground;

    /** Icon size in pixels. */
    static int getIconSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    }

    public static int dipToPx(Context context, int dip) {
        // Adding 0.5 before truncation rounds to nearest for positive values: 33 dip at density
        // 1.5 gives 49.5 + 0.5 = 50 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** Draws the drawable centred into an icon-sized bitmap, keeping its aspect ratio. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = getIconSize(context);
        int w = icon.getIntrinsicWidth();
        int h = icon.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1 here, and then fill the whole square.
        if (w > 0 && h > 0) {
            float ratio = (float) w / h;
            // The longer side is fitted to the square. With size 96 and a 200x100 icon, ratio 2
            // gives w=96, h=48, and centring below gives top=24, so the icon is drawn at 0,24 to
            // 96,72.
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
        // The drawable's bounds are saved and put back afterwards, because the same instance may
        // be drawn elsewhere with its own bounds.
        Rect old = new Rect(icon.getBounds());
        int left = (size - w) / 2;
        int top = (size - h) / 2;
        icon.setBounds(left, top, left + w, top + h);
        icon.draw(canvas);
        icon.setBounds(old);
        // Detaches the bitmap from the canvas before it is returned.
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * The icon of a folder: its background with the icons of its first four items in a 2x2 grid.
     * The open background is used while an item is held over the folder.
     */
    public static Drawable loadIcon(Context context, AppEvent folder, boolean highlight) {
        Resources res = context.getResources();
        // Only one field is checked because both backgrounds are always loaded together and
        // cleared together by reload().
        if (folderBackground == null) {
            folderBackground = BitmapFactory.decodeResource(res, R.drawable.ic_launcher_folder);
            folderOpenBackground = BitmapFactory.decodeResource(res, R.drawable.ic_launcher_folder_open);
        }
        int size = getIconSize(context);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(highlight ? folderOpenBackground : folderBackground, null,
                new Rect(0, 0, size, size), paint);
        // Each cell is 3/8 of the icon, with 1/12 of it as margin and gap.
        int pad = size / 12;
        // With size 96: pad = 8 and cell = (96 - 24) / 2 = 36. The cells then start at x or y = 8
        // and 52, ending 8 px from the edge.
        int cell = (size - 3 * pad) / 2;
        List<? extends BaseItem> items = folder.getContents();
        // Item i goes to column i%2 and row i/2. Items after the fourth are not drawn, and an
        // empty folder shows only its background.
        for (int i = 0; i < items.size() && i < 4; i++) {
            // A shortcut read back from its row has its icon loaded here.
            BaseItem item = items.get(i);
            Bitmap icon = item instanceof AppShortcutInfo ? ((AppShortcutInfo) item).getIcon(context) : item.icon;
            // An item without an icon leaves its cell empty, and the later items keep their
            // positions.
            if (icon != null) {
                int x = pad + (i % 2) * (cell + pad);
                int y = pad + (i / 2) * (cell + pad);
                canvas.drawBitmap(icon, null, new Rect(x, y, x + cell, y + cell), paint);
            }
        }
        canvas.setBitmap(null);
        return new AlphaDrawable(result);
    }

    /**
     * The icon with its mirror image fading out below it, as the dock shows its icons.
     */
    public static Bitmap decorateIcon(Bitmap icon, Context context) {
        Resources res = context.getResources();
        int gap = res.getDimensionPixelSize(R.dimen.dock_icon_shadow_gap);
        // Capped at the icon height because the mirror slices the icon's bottom rows. Asking for
        // more rows than the icon has would make Bitmap.createBitmap throw.
        int shadow = Math.min(res.getDimensionPixelSize(R.dimen.dock_icon_shadow_height), icon.getHeight());
        int w = icon.getWidth();
        int h = icon.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h + gap + shadow, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(icon, 0, 0, null);
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        // The flip turns the bottom strip upside down, so the icon's base row meets the top of the
        // reflection across the gap.
        Bitmap mirror = Bitmap.createBitmap(icon, 0, h - shadow, w, shadow, flip, false);
        canvas.drawBitmap(mirror, 0, h + gap, null);
        Paint fade = new Paint();
        fade.setShader(new LinearGradient(0, h + gap, 0, h + gap + shadow, 0x70ffffff, 0x00ffffff,
                Shader.TileMode.CLAMP));
        // DST_IN keeps the reflection scaled by the gradient's alpha, ignoring its colour. The
        // reflection runs from alpha 0x70 (about 44% opaque) at its top to fully transparent at
        // its bottom.
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, h + gap, w, h + gap + shadow, fade);
        canvas.setBitmap(null);
        return result;
    }

    /** Drawn over a folder while an item is held over it. */
    public static Drawable getFolderHighlightDrawable(Context context) {
        // One cached instance is returned to every caller, so changing its bounds or state affects
        // all users.
        if (folderHighlight == null) {
            folderHighlight = context.getResources().getDrawable(R.drawable.dock_app_background_hover);
        }
        return folderHighlight;
    }

    /** Drawn behind an item while an item is held over it. */
    public static Drawable getBubbleDrawable(Context context) {
        if (bubble == null) {
            bubble = context.getResources().getDrawable(R.drawable.focused_application_background);
        }
        return bubble;
    }

    /** A free cell of a widget's size preview. */
    public static Bitmap getCellBackground(Context context) {
        if (cellBackground == null) {
            cellBackground = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.launcher_widget_cell_bg);
        }
        return cellBackground;
    }

    /** A cell the widget takes in its size preview. */
    public static Bitmap getCellForeground(Context context) {
        if (cellForeground == null) {
            cellForeground = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.launcher_widget_cell_highlight);
        }
        return cellForeground;
    }

    /** Whether the app can be uninstalled: it is installed and not part of the system image. */
    public static boolean isRemovable(Context context, Object item) {
        // Anything other than an AppInfo2 with a component, such as a folder or a shortcut, is
        // never removable.
        if (!(item instanceof AppInfo2) || ((AppInfo2) item).componentName == null) {
            return false;
        }
        ComponentName cn = ((AppInfo2) item).componentName;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(cn.getPackageName(), 0);
            // FLAG_SYSTEM stays set for a system app that has updates installed, so such an app
            // also counts as not removable. A package that is no longer installed counts as not
            // removable too.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Drops the drawables of the old theme; they are loaded again when next asked for. */
    public static void reload(Context context) {
        // Only the references are dropped; views still holding the old drawables keep drawing them
        // until they ask again.
        bubble = null;
        folderHighlight = null;
        cellBackground = null;
        cellForeground = null;
        folderBackground = null;
        folderOpenBackground = null;
    }
}
