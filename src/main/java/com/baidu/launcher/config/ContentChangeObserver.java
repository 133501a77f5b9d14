/*
 * Views register themselves here. The first registration also registers this observer, with
 * descendants, on the item provider through that view's resolver. Any change below that URI then
 * invalidates every listed view. The handler on the main looper delivers onChange there, so
 * redrawing happens on the UI thread. Views stay listed until unregister(), or until clear() for
 * app-list views tagged with ItemInfo.
 */
package com.baidu.launcher.config;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.data.model.ItemInfo;

import java.util.ArrayList;

/**
 * Keeps the views of items whose look follows data that changes behind them, and redraws them
 * whenever the launcher's item data changes. An item not launched yet (status 3) carries a mark
 * that goes once it is launched from anywhere; a folder shows such items too.
 */
public class ContentChangeObserver extends ContentObserver {
    /** The launcher's item provider; the home and app-list tables are below it. */
    private static final Uri ITEMS_URI = Uri.parse("content://com.baidu.launcher.settings");
    private static ContentChangeObserver instance;

    /**
     * Holds strong references without duplicates, so a view stays alive here until it is removed.
     */
    private final ArrayList<View> views = new ArrayList<View>();
    private ContentResolver resolver;

    private ContentChangeObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    public static synchronized ContentChangeObserver getInstance() {
        if (instance == null) {
            instance = new ContentChangeObserver();
        }
        return instance;
    }

    /** Whether the item's view must follow changes: not launched yet, or a folder holding such. */
    public boolean isObserved(BaseItem item) {
        if (item.status == 3) {
            return true;
        }
        // Only a folder's direct contents are checked.
        if (item instanceof AppEvent) {
            for (BaseItem child : ((AppEvent) item).getContents()) {
                if (child.status == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    public void register(View view) {
        // A non-null resolver marks that the one registration was done; the observer is never
        // unregistered.
        if (resolver == null) {
            resolver = view.getContext().getContentResolver();
            resolver.registerContentObserver(ITEMS_URI, true, this);
        }
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void unregister(View view) {
        views.remove(view);
    }

    /** Drops the views of the app list's items, whose pages are built anew. */
    public void clear() {
        // Walks backwards so that removing index i does not shift entries not yet visited.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getTag() instanceof ItemInfo) {
                views.remove(i);
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // selfChange is ignored, and every change redraws all listed views.
        for (View view : views) {
            view.invalidate();
        }
    }
}
