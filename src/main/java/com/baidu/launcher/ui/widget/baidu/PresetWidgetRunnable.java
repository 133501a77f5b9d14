/*
 * Fills a preset widget's ImageView with its item's icon. The item comes from the tag of the
 * widget's parent frame, and the icon may be taken from the icon cache. An indicator is layered on
 * when the item's status is 3.
 */
package com.baidu.launcher.ui.widget.baidu;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.Gravity;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.data.IconCache;
import com.baidu.launcher.data.model.LauncherItem;

/**
 * Shows the preset widget's item in its image: the item's icon (the icon cache's for its intent when
 * the row holds none), with the indicator mark as long as the item was never launched (state 3).
 * Posted, so the frame holding the widget has its item tag.
 */
class PresetWidgetRunnable implements Runnable {
    private final View widget;
    private final ImageView image;

    PresetWidgetRunnable(View widget, ImageView image) {
        this.widget = widget;
        this.image = image;
    }

    @Override
    public void run() {
        // The item lives on the parent frame's tag, not on the widget, so without such a parent
        // nothing is drawn.
        Object tag = widget.getParent() instanceof View ? ((View) widget.getParent()).getTag() : null;
        if (!(tag instanceof LauncherItem)) {
            return;
        }
        LauncherItem item = (LauncherItem) tag;
        if (item.icon == null && item.intent != null) {
            // The cached icon is stored back into item.icon, so later runs skip the cache lookup.
            item.icon = IconCache.getInstance(widget.getContext()).getIcon(item.intent);
        }
        if (item.icon == null) {
            return;
        }
        Drawable icon = new BitmapDrawable(widget.getResources(), item.icon);
        // Any status other than 3 shows the plain icon.
        if (item.status != 3) {
            image.setImageDrawable(icon);
            return;
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[] {icon, widget.getResources().getDrawable(R.drawable.ic_indicator)});
        // Layer 1 is the indicator, pinned to the icon's top-right corner over layer 0.
        layers.setLayerGravity(1, Gravity.TOP | Gravity.RIGHT);
        image.setImageDrawable(layers);
    }
}
