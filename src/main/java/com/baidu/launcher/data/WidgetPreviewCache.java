/*
 * Renders each launcher widget's layout offscreen into a bitmap on first request and reuses it by
 * type. loadPreview inflates, measures, lays out and draws the view in that order, because a view
 * has no size to draw until it has been measured and laid out. Previews stay in memory until
 * clear.
 */
package com.baidu.launcher.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.launcher.data.model.WidgetInfo;

import java.util.HashMap;

/**
 * Previews of the launcher's own widgets: each widget's layout drawn once into a bitmap and kept
 * by widget type until cleared.
 */
public class WidgetPreviewCache {

    private static WidgetPreviewCache instance;

    private final Context context;

    private final HashMap<Integer, Bitmap> previews = new HashMap<Integer, Bitmap>();

    private WidgetPreviewCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WidgetPreviewCache getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetPreviewCache(context);
        }
        return instance;
    }

    /** Shows the widget's preview in the view; widgets without a layout show none. */
    public void loadPreview(ImageView view, WidgetInfo info) {
        Bitmap preview = previews.get(info.type);
        // A widget with layoutId 0 is never inflated, and the view gets a null bitmap, which
        // clears any earlier image.
        if (preview == null && info.layoutId != 0) {
            FrameLayout root = new FrameLayout(context);
            LayoutInflater.from(context).inflate(info.layoutId, root);
            // Unspecified specs let the layout take its natural size, with no limit from a parent.
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            root.measure(unspecified, unspecified);
            // Clamped to 1 because createBitmap rejects a zero width or height, as an empty layout
            // would measure.
            int width = Math.max(1, root.getMeasuredWidth());
            int height = Math.max(1, root.getMeasuredHeight());
            root.layout(0, 0, width, height);
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(preview));
            previews.put(info.type, preview);
        }
        view.setImageBitmap(preview);
    }

    public void clear() {
        previews.clear();
    }
}
