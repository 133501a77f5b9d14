/*
 * Shows one dock slot as an image of the item bound through setShortcutInfo, which is either a
 * container or an app shortcut, and lets that slot take folder-style drops. A drop onto a
 * container turns the dragged app or shortcut into a shortcut, writes its row through
 * ItemDatabase, adds it to the container in memory and redraws the icon. startHighlight and
 * hideBubble switch a fading highlight behind the icon on and off. While the highlight is off,
 * draw paints a count badge near the top-right corner. setShortcutInfo must run before updateIcon
 * or draw, because both read the bound item without a null check.
 */
package com.baidu.launcher.ui.homeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.ContainerInfo;
import com.baidu.launcher.ui.common.AlphaDrawable;
import com.baidu.launcher.ui.common.BadgeDrawable;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.dragdrop.DragView;
import com.baidu.launcher.ui.folder.FolderItemCallback;
import com.baidu.launcher.config.BitmapLoader;
import com.baidu.launcher.config.ContentChangeObserver;
import com.baidu.launcher.config.LauncherConfig;

public class DockBarItem extends ImageView implements FolderItemCallback {

    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;

    /** Left edge in the dock when at rest, set by DockBar.layoutItems. */
    public int layoutX;
    /** Left edge that a planned move slides the item to. */
    public int targetX;
    /** Left edge during the move animation, between layoutX and targetX. */
    public int animX;
    /** Slot index that a planned move puts the item in. */
    public int targetIndex;
    /** True while the move animation places the item at animX. */
    public boolean animating;

    /**
     * While true, draw paints the fading highlight and skips the badge, and updateIcon passes the
     * flag to BitmapLoader.loadIcon for containers.
     */
    private boolean drawFolderHighlight;
    /**
     * Wall-clock time of the last startHighlight; draw measures the fade from it.
     */
    private long highlightStartTime = 0;
    /**
     * The bound item, also kept as the view tag; only a ContainerInfo makes resolveShortcut place
     * dropped items.
     */
    private BaseItemInfo shortcutInfo;
    public boolean isSelected = false;
    private BadgeDrawable badgeDrawer;
    protected Context context;

    public DockBarItem(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	Log.d("DockBarItem", "DockBarItem(Context context, AttributeSet attrs)");
        badgeDrawer = new BadgeDrawable(context);
        this.context = context;
    }

    /**
     * Returns the shortcut placed in the bound container, or null when the bound item is not a
     * container or the dragged object is neither an AppInfo2 nor an AppShortcutInfo. An AppInfo2
     * is wrapped in a new AppShortcutInfo, while an AppShortcutInfo is reused as it is.
     */
    private BaseItemInfo resolveShortcut(Object dragInfo) {
        AppShortcutInfo shortcut = null;
        if (shortcutInfo instanceof ContainerInfo) {
            if (dragInfo instanceof AppInfo2) {
                shortcut = new AppShortcutInfo((AppInfo2) dragInfo);
            } else if (dragInfo instanceof AppShortcutInfo) {
                shortcut = (AppShortcutInfo) dragInfo;
            } else {
                // Unsupported drag data: null makes onDrop do nothing.
                return shortcut;
            }
            shortcut.loadIcon(context);
            // The row is written before the in-memory add, so getItemCount() here is still the
            // count the container had before this item joined. moveItem, so that an item dragged
            // from the dock or a home page keeps its one row; a new shortcut is inserted.
            ItemDatabase.getInstance(context).moveItem(shortcut, ((ContainerInfo) shortcutInfo).getId(), 0, ((ContainerInfo) shortcutInfo).getItemCount(), 0);
            ((ContainerInfo) shortcutInfo).add(shortcut);
        } else if (shortcutInfo instanceof AppShortcutInfo) {

        }
        return shortcut;
    }

    /**
     * Scales the bound item's bitmap by LauncherConfig.iconScale, clamped to at most 1, so icons
     * can shrink but never grow. For example, a 96-pixel icon at 0.75 becomes 72 pixels, and at
     * 1.2 it stays 96. A non-shortcut AppShortcutInfo without an intent shows the all-apps button
     * instead. When stopLoading is true, the result goes through BitmapLoader.decorateIcon.
     */
    void updateIcon(Context context, boolean stopLoading) {
        float scale = 1;
        if (shortcutInfo.isShortcut == false && shortcutInfo instanceof AppShortcutInfo) {
            if (((AppShortcutInfo) shortcutInfo).intent == null) {
                setImageResource(R.drawable.all_apps_button);
                return;
            }
        }
        scale = LauncherConfig.iconScale;
        if (scale > 1) {
            scale = 1;
        }
        Bitmap result;
        if (shortcutInfo instanceof ContainerInfo) {
            // The cast requires BitmapLoader.loadIcon to return an AlphaDrawable for a container.
            AlphaDrawable drawable = (AlphaDrawable) BitmapLoader.loadIcon(context,
                    (ContainerInfo) shortcutInfo, drawFolderHighlight);
            Bitmap bitmap = drawable.getBitmap();
            // The int casts truncate, so 95 pixels at 0.75 gives 71, not 71.25.
            result = Bitmap.createScaledBitmap(bitmap,
                    (int) (bitmap.getWidth() * scale),
                    (int) (bitmap.getHeight() * scale), true);
        } else {
            int w = (int) (shortcutInfo.icon.getWidth() * scale);
            int h = (int) (shortcutInfo.icon.getHeight() * scale);
            result = Bitmap.createScaledBitmap(shortcutInfo.icon,
                    w, h, true);
        }
        if (stopLoading) {
            setImageBitmap(BitmapLoader.decorateIcon(result, context));
        } else {
            setImageBitmap(result);
        }
    }

    /**
     * Only dragInfo is used; the source, coordinates and drag view are ignored. After a successful
     * placement, it registers this view with ContentChangeObserver when the bound item is
     * observed, then redraws the icon and ends the highlight.
     */
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        BaseItemInfo item = resolveShortcut(dragInfo);
        if (item != null) {
            ContentChangeObserver observer = ContentChangeObserver.getInstance();
            if (observer.isObserved(shortcutInfo)) {
                observer.register(this);
            }
            refreshIcon();
            hideBubble();
        }
    }

    @Override
    public void onDragCancelled() {
    }

    /**
     * Accepts anything, but o must be a BaseItem or the cast throws ClassCastException.
     */
    public boolean canAccept(Object o) {
        BaseItem item = (BaseItem) o;
        int itemType = item.itemType;
        return true;
    }

    /**
     * Restarts the fade clock and rebuilds the icon in highlight form; draw then keeps requesting
     * frames until the fade is complete.
     */
    public void startHighlight() {
        drawFolderHighlight = true;
        highlightStartTime = System.currentTimeMillis();
        updateIcon(context, true);
        invalidate();
    }

    @Override
    public void refreshIcon() {
        updateIcon(context, true);
    }

    @Override
    public void hideBubble() {
        // Clearing the flag also lets draw show the badge again.
        drawFolderHighlight = false;
        updateIcon(context, true);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawFolderHighlight) {
            final int OFFSET_X = mScrollX;
            final int OFFSET_Y = mScrollY;
            long now = System.currentTimeMillis();
            // Fade the highlight in over 600 ms
            int alpha = (int) (now - highlightStartTime) * 255 / 600;
            Drawable drawable = BitmapLoader.getFolderHighlightDrawable(getContext());
            // Bounds cover the whole view in its own coordinates, from 0,0 to width and height.
            drawable.setBounds(0, 0, mRight - mLeft, mBottom - mTop);
            // For example, 300 ms after startHighlight alpha is 300 * 255 / 600 = 127; from 600 ms
            // on it is clamped to 255.
            if (alpha > 255) {
                alpha = 255;
            }
            drawable.setAlpha(alpha);
            // The translate pair is skipped when there is no scroll; otherwise the drawable is
            // shifted by the scroll so it stays over the visible area.
            if ((OFFSET_X | OFFSET_Y) == 0) {
                drawable.draw(canvas);
            } else {
                canvas.translate(OFFSET_X, OFFSET_Y);
                drawable.draw(canvas);
                canvas.translate(-OFFSET_X, -OFFSET_Y);
            }
            // Frames stop once alpha reaches 255, and the highlight then stays fully opaque.
            if (alpha < 255) {
                postInvalidate();
            }
        }
        super.draw(canvas);
        if (drawFolderHighlight == false && shortcutInfo.badgeCount > 0) {
            int x;
            int y;
            // The offsets are tuned per density band: below 1.25, from 1.25 up to 1.75, and 1.75
            // and above. For example, at density 1.5 with width 80, no scroll, left padding 10 and
            // top padding 8, the badge goes to x = 87 - 10 = 77 and y = -5 - 4 = -9.
            if (LauncherApplication.density < 1.25) {
                x = getScrollX() + getWidth() + 2;
                y = getScrollY() - 1;
            } else if (LauncherApplication.density >= 1.25 && LauncherApplication.density < 1.75) {
                x = getScrollX() + getWidth() + 7;
                y = getScrollY() - 5;
            } else {
                x = getScrollX() + getWidth() + 8;
                y = getScrollY() - 4;
            }
            badgeDrawer.drawBadge(canvas, shortcutInfo.badgeCount, x - getPaddingLeft(), y - getPaddingTop() / 2);
        }
    }

    /**
     * Text passed through the folder callback is dropped, since this view shows only an image.
     */
    @Override
    public void setText(CharSequence text) {
    }

    @Override
    public void onDropFinished() {
        hideBubble();
    }

    public boolean getDrawFolderHighlight() {
        return drawFolderHighlight;
    }

    public BaseItemInfo getShortcutInfo() {
        return shortcutInfo;
    }

    /**
     * Does not redraw; call refreshIcon after binding a new item.
     */
    public void setShortcutInfo(BaseItemInfo info) {
        shortcutInfo = info;
        setTag(shortcutInfo);
    }

}
