/*
 * Plain fields shared by every launcher item, with no logic; subclasses set itemType and write
 * their own subset of these fields to the database.
 */
package com.baidu.launcher.data.model;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Root of the item model, shared by the app-drawer items ({@link ItemInfo}) and the home-screen
 * items ({@link BaseItemInfo}).
 * <p>
 * Item types: 0 app and 1 shortcut on home, 2 home folder, 4 app widget, 5 launcher widget,
 * 10 app and 11 folder of the app list. Containers: -100 desktop, -200 dock, -1000 top of the app
 * list; any other value is the id of the folder holding the item.
 */
public class BaseItem {
    /** Row id; -1 while the item has no row. */
    public long id = -1;
    /**
     * -1 until the item is put in a container.
     */
    public long container = -1;
    public int screen;
    /** Index of the item in its container (sort order or folder slot). */
    public int position;
    public int itemType;
    public CharSequence title;
    public Bitmap icon;
    public Intent intent;
    public boolean isShortcut;
    public boolean isPreset;
    public boolean locked;
    /** 3 until the item is launched for the first time, then 4. */
    public int status;
    /**
     * Times the item was launched; ItemInfo stores it as clickCount.
     */
    public int launchCount;
    /** Id of the recommendation that brought the item, or -1. */
    public int businessId = -1;
}
