/*
 * Clears the free-home cells whose app was removed. Each such cell's intent is dropped, its icon
 * becomes the add placeholder, and the empty state is saved through FreeHomeDbHelper.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.data.model.AppInfo2;

import java.util.ArrayList;

/**
 * Apps were removed: the cells that started them become empty again, and are saved so.
 */
class PackageStateRunnable implements Runnable {
    private final FreeHomeWidget widget;
    private final ArrayList apps;

    PackageStateRunnable(FreeHomeWidget widget, ArrayList apps) {
        this.widget = widget;
        this.apps = apps;
    }

    @Override
    public void run() {
        FreeHomeDbHelper dbHelper = FreeHomeDbHelper.getInstance(widget.getContext());
        // Only children tagged with a FreeHomeCell that still has an intent are checked.
        for (int i = 0; i < widget.getChildCount(); i++) {
            View child = widget.getChildAt(i);
            Object tag = child.getTag();
            if (!(tag instanceof FreeHomeCell) || ((FreeHomeCell) tag).intent == null) {
                continue;
            }
            FreeHomeCell cell = (FreeHomeCell) tag;
            // An intent without an explicit component never matches, so such cells keep their app.
            ComponentName component = cell.intent.getComponent();
            for (Object app : apps) {
                // Entries in apps that are not AppInfo2 are skipped.
                if (app instanceof AppInfo2 && component != null
                        && component.equals(((AppInfo2) app).componentName)) {
                    cell.intent = null;
                    ((ImageView) child).setImageResource(R.drawable.app_add);
                    // updateCell writes the now-null intent, so the cell stays empty after a
                    // reload.
                    dbHelper.updateCell(widget.getContext(), cell);
                    // One match is enough to clear the cell.
                    break;
                }
            }
        }
        widget.invalidate();
    }
}
