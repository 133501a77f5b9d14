package com.baidu.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that can be told to ignore layout requests.
 */
class PagedViewWidgetImageView extends ImageView {
    public boolean mAllowRequestLayout = true;
    public PagedViewWidgetImageView(Context context, AttributeSet attrs) {
         super(context, attrs);
    }

    @Override
    public void requestLayout() {
        // While false, layout requests are dropped, so changing the image does not relayout the
        // parent.
        if (mAllowRequestLayout) {
            super.requestLayout();
        }
    }
}
