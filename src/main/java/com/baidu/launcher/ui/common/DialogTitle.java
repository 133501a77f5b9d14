/*
 * Title text that measures once as usual and, if its last line comes out ellipsized, switches to
 * at most two lines with the medium text appearance size and measures again, so long titles wrap
 * instead of being cut off.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.baidu.launcher.R;

public class DialogTitle extends TextView {

    private Context context;

    public DialogTitle(Context context) {
        super(context);
        this.context = context;
    }

    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DialogTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The layout can be null before text is laid out, and then nothing is changed.
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            if (lineCount > 0) {
                // Only the last line is checked, because truncation shows up as ellipsis there.
                int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                if (ellipsisCount > 0) {
                    setSingleLine(false);
                    setMaxLines(2);

                    // Reads the medium text appearance from the theme attribute, falling back to
                    // the given style.
                    TypedArray a = context.obtainStyledAttributes(null, R.styleable.TextAppearance,
                            android.R.attr.textAppearanceMedium, R.style.TextAppearance_Medium);
                    // 0 is the default when the value is absent, and in that case the current text
                    // size is kept.
                    int textSize = a.getDimensionPixelSize(1, 0);
                    if (textSize != 0) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                    // The TypedArray is recycled once the size is read.
                    a.recycle();

                    // Measure again because the line limit and text size have just changed the
                    // needed height.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
