/*
 * Home item for a built-in widget. It overrides no writing, so its row holds only the BaseItemInfo
 * columns, and its flags live in memory.
 */
package com.baidu.launcher.data.model;

/**
 * One of the launcher's own widgets placed on home (item type 5); widgetId is its widget type.
 */
public class LauncherItem extends BaseItemInfo {
    public int widgetId;
    /** Use the widget's default layout, because the activity it needs is not installed. */
    public boolean useDefaultLayout;
    /** A recommended widget that was not used yet. */
    public boolean isNew;
    /** Name of the widget in the usage statistics. */
    public String statsTag;

    public LauncherItem(int widgetId) {
        itemType = 5;
        this.widgetId = widgetId;
    }
}
