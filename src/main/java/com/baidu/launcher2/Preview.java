/*
 * A single tile in the screen preview grid: an image area that shows a screen thumbnail or an
 * icon, plus a bottom icon that marks the default screen. Clicks and long clicks on the image, and
 * clicks on the bottom icon, all go to one ScreenListener. The tile itself is passed rather than
 * the inner image, so the listener can read the tile's tag and layout params. Both child views are
 * looked up in onFinishInflate, so the setters below only work on an inflated tile.
 */
package com.baidu.launcher2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.preview.PreviewItemTag;

public class Preview extends FrameLayout {

    private ImageView previewImage;
    private ImageView previewBottom;

    private ScreenListener listener;

    /**
     * Callbacks the tile's owner implements. setScreenListener installs the listener, and passing
     * null detaches it, after which clicks do nothing.
     */
    public interface ScreenListener {
        public void onScreenClicked(View v);
        public boolean onScreenLongClicked(View v);
        public void onDefaultScreenChanged(int index);
    }

    public Preview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        previewImage = (ImageView)findViewById(R.id.preview_image);
        previewImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScreenClicked(Preview.this);
                }
            }
        });

        // With no listener the long click is still reported as consumed.
        previewImage.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    return listener.onScreenLongClicked(Preview.this);
                }
                return true;
            }
        });

        previewBottom = (ImageView)findViewById(R.id.preview_bottom);
        previewBottom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tag must be a PreviewItemTag. currentIndex is used because it follows
                    // reordering, while the child order does not.
                    PreviewItemTag info = (PreviewItemTag)getTag();
                    listener.onDefaultScreenChanged(info.currentIndex);
                }
            }
        });
    }

    void setImage(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }

    void setImageResource(int resId) {
        previewImage.setImageResource(resId);
    }

    /**
     * Overridden so the background is painted on the image view only, not across the whole tile
     * with its bottom icon.
     */
    @Override
    public void setBackgroundResource(int resId) {
        previewImage.setBackgroundResource(resId);
    }

    void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    /**
     * GONE takes the icon out of layout instead of only hiding it.
     */
    void setBottomVisible(boolean visible) {
        previewBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses between the default-screen and normal-screen drawables for the bottom icon.
     */
    void updateBottomIcon(boolean isDefaultScreen) {
        previewBottom.setImageResource(isDefaultScreen ? R.drawable.home_preview_icon_default_screen :
            R.drawable.home_preview_icon_normal_screen);
    }
}
