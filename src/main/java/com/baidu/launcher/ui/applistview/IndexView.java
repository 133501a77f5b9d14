/*
 * Draws the 28 sections in equal slots stacked down the view, the current one in yellow, and maps
 * the y of a touch to a slot. setIndexText sets the highlight from outside. The listener is told
 * the section on every touch event other than up or cancel, and is told of a release once on up or
 * cancel.
 */
package com.baidu.launcher.ui.applistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The index bar beside the index list: the folder mark, A to Z and "#" from top to bottom. The
 * section of the list's first row is highlighted; touching or sliding along the bar tells the
 * listener the section under the finger.
 */
public class IndexView extends View {
    /** Section of the folders, drawn as a folder by the index indicator. */
    static final String FOLDER_SECTION = "\u2605";
    static final String[] SECTIONS = {FOLDER_SECTION, "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnIndexListener listener;
    private String current;

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    void setListener(OnIndexListener listener) {
        this.listener = listener;
    }

    /** Highlights the section text. */
    void setIndexText(String text) {
        // Null and unchanged text are ignored, so moving within one section does not redraw the
        // bar.
        if (text != null && !text.equals(current)) {
            current = text;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() / (float) SECTIONS.length;
        // The text fits the slot's height or the bar's width, whichever is smaller; each baseline
        // sits a fifth of a slot above the bottom of its slot.
        paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < SECTIONS.length; i++) {
            paint.setColor(SECTIONS[i].equals(current) ? Color.YELLOW : Color.WHITE);
            canvas.drawText(SECTIONS[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onIndexReleased();
            }
            return true;
        }
        // Slot under the finger: on a 560 px bar each of the 28 slots is 20 px, so y 45 gives 45 *
        // 28 / 560 = 2, which is "B". A finger above or below the bar is clamped to the first or
        // last section.
        int i = (int) (event.getY() * SECTIONS.length / Math.max(1, getHeight()));
        i = Math.max(0, Math.min(SECTIONS.length - 1, i));
        if (listener != null) {
            listener.onIndexTouched(SECTIONS[i]);
        }
        return true;
    }

    /** Told the section under the finger, and when the bar is let go. */
    interface OnIndexListener {
        void onIndexTouched(String section);

        void onIndexReleased();
    }
}
