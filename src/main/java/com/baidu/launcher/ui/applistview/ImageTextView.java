/*
 * Draws a dark translucent rounded box and, on top of it, either the section's letter or, for the
 * folder section, a bitmap scaled into the destination rect. The bitmap and the rect only show on
 * the next redraw, and setText is what triggers that redraw, so set them before it.
 */
package com.baidu.launcher.ui.applistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The big section sign shown over the index list while the index bar is touched: the letter, or
 * for the folder section its bitmap in the destination rect.
 */
public class ImageTextView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Rect dstRect;
    private String text;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    void setBitmapId(int resId) {
        // Decodes the resource again on every call; a failed decode leaves null, and then the
        // folder section shows only the box.
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
    }

    void setDstRect(Rect rect) {
        dstRect = rect;
    }

    void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.argb(0xb0, 0x20, 0x20, 0x20));
        float r = getWidth() / 8f;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, paint);
        if (IndexView.FOLDER_SECTION.equals(text)) {
            if (bitmap != null && dstRect != null) {
                canvas.drawBitmap(bitmap, null, dstRect, null);
            }
        } else if (text != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(getHeight() * 0.6f);
            // Text is 0.6 of the height with its baseline at 0.72 of it, so a 100 px view gets a
            // 60 px letter on y 72, centred horizontally by the paint's alignment.
            canvas.drawText(text, getWidth() / 2f, getHeight() * 0.72f, paint);
        }
    }
}
