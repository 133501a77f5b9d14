/*
 * Wraps a running app for the popup grid and keeps its lock state. It starts from the app's stored
 * flag and can then be toggled without touching AppInfo2. Ordering puts unlocked apps first, then
 * sorts by label ignoring case.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import com.baidu.launcher.data.model.AppInfo2;

/**
 * A running app in the popup's grid. Its lock is toggled here in lock mode and saved to the
 * memory manager when lock mode ends. Unlocked apps sort first, then by label.
 */
public class AppItemTag implements Comparable<AppItemTag> {
    private final AppInfo2 app;
    private boolean locked;

    public AppItemTag(AppInfo2 app) {
        this.app = app;
        // The starting value is copied, so setLocked changes only this tag until the memory
        // manager saves it.
        locked = app.locked;
    }

    public AppInfo2 getAppInfo() {
        return app;
    }

    public String getLabel() {
        // Apps with no title fall back to their package name.
        return app.title == null ? app.packageName : app.title.toString();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public int compareTo(AppItemTag other) {
        // For example, an unlocked "Zoo" sorts before a locked "Alarm". Among apps with the same
        // lock state, "alarm" sorts before "Browser".
        if (locked != other.locked) {
            return locked ? 1 : -1;
        }
        return getLabel().compareToIgnoreCase(other.getLabel());
    }
}
