/*
 * A Node that draws its bitmap with the top-left corner at the public x and y. It adds no NodeItem
 * and keeps Node's empty update.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** A still picture drawn at (x, y) under the moving nodes. */
public class BackgroundLayer extends Node {
    public int x;
    public int y;
    private Bitmap bitmap;

    public BackgroundLayer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x, y, null);
        }
    }
}
