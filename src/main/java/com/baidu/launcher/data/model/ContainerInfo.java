/*
 * Home or dock folder keeping AppShortcutInfo items in a private list exposed through AppEvent. It
 * can be built from an app-list FolderInfo by turning each app into a shortcut.
 */
package com.baidu.launcher.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.launcher.R;

import java.util.ArrayList;

/**
 * A folder on home or in the dock (item type 2); it holds {@link AppShortcutInfo}s.
 */
public class ContainerInfo extends BaseItemInfo implements AppEvent {
    private final ArrayList<AppShortcutInfo> contents = new ArrayList<AppShortcutInfo>();

    public ContainerInfo() {
        itemType = 2;
    }

    /** The home folder of a folder of the app list, with a shortcut for each of its apps. */
    public ContainerInfo(FolderInfo folder) {
        // this() sets type 2 first; id, container and cells stay at their defaults, so the caller
        // places the folder.
        this();
        title = folder.title;
        // Slots follow the source list's current order, so three apps get positions 0, 1 and 2;
        // FolderInfo.refresh orders that list by position.
        for (AppInfo2 app : folder.getContents()) {
            AppShortcutInfo item = new AppShortcutInfo(app);
            item.position = contents.size();
            contents.add(item);
        }
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getType() {
        return itemType;
    }

    @Override
    public String getTitle() {
        // Never null: an unnamed folder gives an empty string, while getDisplayName supplies the
        // default name.
        return title == null ? "" : title.toString();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public CharSequence getDisplayName(Context context) {
        return TextUtils.isEmpty(title) ? context.getString(R.string.folder_name) : title;
    }

    @Override
    public ArrayList<AppShortcutInfo> getContents() {
        return contents;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public void add(BaseItem item) {
        // Anything but an AppShortcutInfo throws ClassCastException; the item is appended and its
        // position is left as it was.
        contents.add((AppShortcutInfo) item);
    }

    @Override
    public void remove(BaseItem item) {
        // Matches by equals, which the shown item classes do not override, so only the same
        // instance is removed; an absent item changes nothing.
        contents.remove(item);
    }

    @Override
    public void markDirty() {
        contents.clear();
    }
}
