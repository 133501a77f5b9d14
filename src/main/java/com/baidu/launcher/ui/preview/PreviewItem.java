/*
 * A single cell of the preview grid: an image that shows a screen thumbnail or an icon, and a
 * bottom marker that shows whether the cell's screen is the home screen. Taps and long presses on
 * the image, and taps on the marker, go to the ScreenCallbacks listener that Preview sets. With no
 * listener set, taps do nothing and long presses are consumed. The item must be inflated from a
 * layout holding preview_image and preview_bottom, because onFinishInflate looks them up and the
 * setters rely on them.
 */
package com.baidu.launcher.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.launcher.R;

/**
 * PreviewItem<br>
 * ---------------------
 * 1.Represents an item in preview mode<br>
 */
public class PreviewItem extends FrameLayout {
    /**
     * Set by Preview when it binds the grid and cleared by Preview.removeAllViews.
     */
    ScreenCallbacks screenListener;
    private ImageView image;
    private ImageView bottomView;

    public PreviewItem(Context context) {
        super(context);
    }

    public PreviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewItem(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    void setDefaultScreen(boolean defaultScreen) {
        // Shows the default-screen icon for the home screen's cell and the normal icon for every
        // other cell.
        bottomView.setImageResource(defaultScreen ? R.drawable.home_preview_icon_default_screen : R.drawable.home_preview_icon_normal_screen);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (ImageView) findViewById(R.id.preview_image);
        image.setOnClickListener(new ImageClickListener(this));
        image.setOnLongClickListener(new ImageLongClickListener(this));
        bottomView = (ImageView) findViewById(R.id.preview_bottom);
        bottomView.setOnClickListener(new HomeMarkerClickListener(this));
    }

    @Override
    public void setBackgroundResource(int resource) {
        // The background goes on the inner image, not the frame, so Preview's calls style only the
        // thumbnail area.
        image.setBackgroundResource(resource);
    }

    void setBottomVisible(boolean visible) {
        // GONE, not INVISIBLE, so add and empty cells leave no space for the marker.
        bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the image.
     * 
     * @param bitmap
     *            the new image
     */
    void setImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    void setImageResource(int resource) {
        image.setImageResource(resource);
    }

    void setScreenListener(ScreenCallbacks listener) {
        screenListener = listener;
    }

    /** A tap on the image: the cell was clicked. */
    static class ImageClickListener implements View.OnClickListener {
        private final PreviewItem item;

        ImageClickListener(PreviewItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (item.screenListener != null) {
                item.screenListener.onItemClicked(item);
            }
        }
    }

    /** A long press on the image; without a listener it is still consumed. */
    static class ImageLongClickListener implements View.OnLongClickListener {
        private final PreviewItem item;

        ImageLongClickListener(PreviewItem item) {
            this.item = item;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true when no listener is set, so the press is consumed.
            return item.screenListener == null || item.screenListener.onItemLongClick(item);
        }
    }

    /** A tap on the home marker makes this cell's screen the home screen. */
    static class HomeMarkerClickListener implements View.OnClickListener {
        private final PreviewItem item;

        HomeMarkerClickListener(PreviewItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (item.screenListener != null) {
                // The item's tag must be a PreviewItemTag, as Preview sets it in bindWorkspace.
                item.screenListener.onPageChanged(((PreviewItemTag) item.getTag()).currentIndex);
            }
        }
    }
}
