/*
 * Draws an app cell as a single centred line of small white text, cut with an ellipsis at the end.
 * While the cell is marked selected, it also draws a tick drawable in the top right corner of its
 * padded area.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.baidu.launcher.R;

/**
 * An app cell of a SelectAppPagedView, drawn with a tick in its top right corner while selected.
 */
public class SelectAppTextView extends android.widget.TextView {
    private boolean itemSelected;
    private final Drawable check;

    public SelectAppTextView(Context context) {
        super(context);
        check = context.getResources().getDrawable(R.drawable.select_app_checked);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(12);
        setTextColor(0xffffffff);
    }

    public void setItemSelected(boolean selected) {
        itemSelected = selected;
        // The tick is painted only in onDraw, so the view must redraw for a change of state to
        // show.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemSelected) {
            // Scroll offsets are added so the tick stays at the visible corner. For example, width
            // 100 and right padding 4 give right = 96; a 20 px tick then spans 76 to 96.
            int right = getScrollX() + getWidth() - getPaddingRight();
            int top = getScrollY() + getPaddingTop();
            check.setBounds(right - check.getIntrinsicWidth(), top, right, top + check.getIntrinsicHeight());
            check.draw(canvas);
        }
    }
}
