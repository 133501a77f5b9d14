/*
 * A DragView copies the dragged item into a bitmap and draws it scaled up to its own size. It
 * measures and lays itself out in the constructor, so its size can be read at once. After show
 * adds it to a layer, move places it by translation.
 */
package com.baidu.launcher.ui.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The picture of a dragged item that follows the finger. It lives in the DragLayer, drawn a fifth
 * larger than the item (a 200 px cell gives a 240 px drag view), and is placed by its translation
 * in drag layer coordinates.
 */
public class DragView extends View {
    /**
     * Size factor of the drag view over the item.
     */
    static final float SCALE = 1.2f;
    private final Bitmap bitmap;
    private Paint paint;

    public DragView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        // Sizes are rounded: a 200 px bitmap gives 240 px.
        int w = Math.round(bitmap.getWidth() * SCALE);
        int h = Math.round(bitmap.getHeight() * SCALE);
        setLayoutParams(new FrameLayout.LayoutParams(w, h));
        // Measured at once: targets read the size before the next layout pass.
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        layout(0, 0, w, h);
    }

    /** A null paint draws the item as it is; a paint with a colour filter tints it. */
    public void setPaint(Paint paint) {
        this.paint = paint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The bitmap is stretched to fill the view, so it is drawn at SCALE times its own size.
        canvas.scale(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    void show(DragLayer layer, int x, int y) {
        // The view is added at layout position 0, 0, so the translation set by move is its
        // position in the layer.
        layer.addView(this);
        move(x, y);
    }

    /** Places the top-left corner at x, y in drag layer coordinates. */
    void move(int x, int y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    void remove() {
        // Without a parent there is nothing to remove, so a second call does nothing.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
