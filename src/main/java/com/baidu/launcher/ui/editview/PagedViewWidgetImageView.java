/*
 * Defers loading a widget preview through WidgetPreviewCache until the view is attached.
 * applyWidgetInfo loads at once only when the view is already attached, and onAttachedToWindow
 * loads any info stored before that. layoutEnabled lets a caller keep requestLayout from going up
 * the view tree.
 */
package com.baidu.launcher.ui.editview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.launcher.data.WidgetPreviewCache;
import com.baidu.launcher.data.model.WidgetInfo;

class PagedViewWidgetImageView extends ImageView {

    public boolean layoutEnabled = true;
    public boolean attached = false;
    private WidgetInfo widgetInfo = null;

    public PagedViewWidgetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyWidgetInfo(WidgetInfo info) {
        widgetInfo = info;

        if (attached) {
            WidgetPreviewCache.getInstance(getContext()).loadPreview(this, info);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        attached = true;

        if (widgetInfo != null) {
            WidgetPreviewCache.getInstance(getContext()).loadPreview(this, widgetInfo);
        }

        super.onAttachedToWindow();
    }

    @Override
    public void requestLayout() {
        if (layoutEnabled) {
            super.requestLayout();
        }
    }
}
