/*
 * Holds one widget entry of the edit list. bind stores the WidgetInfo and sets the preview's max
 * width, the title and the cell grid. applyPreview reads that stored info, so it must come after
 * bind; it hands the info to the preview image, or, for the type -1 entry, hides the image and
 * centres a system title text in its container. Every touch that reaches the entry is consumed.
 */
package com.baidu.launcher.ui.editview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.data.model.WidgetInfo;

/**
 * 小部件预览图的包装 View。
 */
public class PagedViewWidget extends FrameLayout {

    private WidgetInfo widgetInfo;

    public PagedViewWidget(Context context) {
        this(context, null);
    }

    public PagedViewWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets the FrameLayout's own onDraw run, which a plain FrameLayout skips by default.
        setWillNotDraw(false);
        setClipToPadding(false);

    }

    public void applyPreview() {
        PagedViewWidgetImageView image = (PagedViewWidgetImageView) findViewById(R.id.widget_preview);
        if (image != null) {
            image.setAlpha(1f);
            // The preview's tag carries the widget type as an Integer.
            image.setTag(widgetInfo.type);
            image.applyWidgetInfo(widgetInfo);
        }
        if (widgetInfo.type == -1) {
            FrameLayout container = (FrameLayout) findViewById(R.id.widget_preview_container);
            if (container != null) {
                Resources res = getContext().getResources();
                image.setVisibility(GONE);
                TextView textTitle = new TextView(getContext());
                textTitle.setText(R.string.baidu_widget_system);
                textTitle.setTextColor(res.getColor(R.color.widget_title_color));
                textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.widget_title_size));
                textTitle.setSingleLine(true);
                LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                container.addView(textTitle, lp);
            }
        }
    }

    public void bind(WidgetInfo info, int maxWidth, int[] estimatedSize) {
        this.widgetInfo = info;
        ImageView image = (ImageView) findViewById(R.id.widget_preview);
        // A maxWidth of -1 leaves the image's max width as the layout set it.
        if (maxWidth > -1) {
            image.setMaxWidth(maxWidth);
        }
        TextView title = (TextView) findViewById(R.id.widget_name);
        // Only a positive title resource replaces the layout's text.
        if (info.titleRes > 0) {
            title.setText(info.titleRes);
        }
        WidgetCellView widgetPreviewCellView = (WidgetCellView) findViewById(R.id.widget_cell);
        // Only types of 0 or more get the grid, filled to estimatedSize[0] columns by
        // estimatedSize[1] rows.
        if (widgetPreviewCellView != null && info.type > -1) {
            widgetPreviewCellView.fillCells(estimatedSize[0], estimatedSize[1]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // True is returned whatever the FrameLayout does with the event.
        if (!super.onTouchEvent(ev)) {
        }

        return true;
    }
}
