/*
 * Reads the widget definitions in launcher_widgets into WidgetInfo objects once, in the
 * constructor, and serves lookups by type. Each outer entry is the resource id of an inner typed
 * array whose values are read by fixed index.
 */
package com.baidu.launcher.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.baidu.launcher.R;
import com.baidu.launcher.data.model.WidgetInfo;

import java.util.ArrayList;

/**
 * The launcher's own widgets, read once from the array resource launcher_widgets. Each entry is
 * an array: type, title, layout, default layout, spanX, spanY, and the flattened components of
 * the required and the configuring activity (empty for none).
 */
public class ItemCache {

    private final ArrayList<WidgetInfo> items = new ArrayList<WidgetInfo>();

    public ItemCache(Context context) {
        Resources res = context.getResources();
        TypedArray list = res.obtainTypedArray(R.array.launcher_widgets);
        for (int i = 0; i < list.length(); i++) {
            // Each element of the outer array names an inner array; the inner array is recycled
            // after every entry, the outer one after the loop.
            TypedArray a = res.obtainTypedArray(list.getResourceId(i, 0));
            WidgetInfo info = new WidgetInfo();
            info.type = a.getInt(0, 0);
            info.titleRes = a.getResourceId(1, 0);
            info.layoutId = a.getResourceId(2, 0);
            info.defaultLayoutId = a.getResourceId(3, 0);
            // Spans default to one cell when the entry gives no value.
            info.spanX = a.getInt(4, 1);
            info.spanY = a.getInt(5, 1);
            info.requiredActivity = component(a.getString(6));
            info.configActivity = component(a.getString(7));
            a.recycle();
            items.add(info);
        }
        list.recycle();
    }

    private static ComponentName component(String flat) {
        // An empty or missing string means no activity; a string without a slash also gives null
        // from unflattenFromString.
        return flat == null || flat.length() == 0 ? null : ComponentName.unflattenFromString(flat);
    }

    /** The widget a preset row places: preset rows name their widget by its type. */
    public WidgetInfo getItemAt(long presetId, int sortIndex, int type) {
        // presetId and sortIndex are not used; only type picks the widget.
        return getItemByType(type);
    }

    public WidgetInfo getItemByType(int type) {
        // Linear scan: the first entry of a type wins, and an unknown type gives null.
        for (WidgetInfo info : items) {
            if (info.type == type) {
                return info;
            }
        }
        return null;
    }

    public ArrayList getItems() {
        // Returns a copy, so callers can change the list without altering the cache.
        return new ArrayList<WidgetInfo>(items);
    }
}
