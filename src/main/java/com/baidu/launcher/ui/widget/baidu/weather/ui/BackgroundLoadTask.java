/*
 * An AsyncTask that decodes one drawable resource off the UI thread and scales it to the
 * BrownianMotionView's size. It then passes the bitmap to setBGImage on the UI thread.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/** Decodes a background picture at the motion view's size, then hands it to the view. */
class BackgroundLoadTask extends AsyncTask<Integer, Void, Bitmap> {
    private final BrownianMotionView view;
    private final int width;
    private final int height;

    BackgroundLoadTask(BrownianMotionView view) {
        this.view = view;
        // The size is read in the constructor, on the calling thread. Before layout, getWidth() is
        // 0, so the view's viewWidth and viewHeight fields are used instead.
        width = view.getWidth() > 0 ? view.getWidth() : view.viewWidth;
        height = view.getHeight() > 0 ? view.getHeight() : view.viewHeight;
    }

    @Override
    protected Bitmap doInBackground(Integer... resIds) {
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resIds[0]);
        // If decoding fails or the size is still 0, the bitmap is handed over unscaled, and it may
        // be null.
        return bitmap == null || width <= 0 || height <= 0 ? bitmap
                : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        view.setBGImage(bitmap);
    }
}
