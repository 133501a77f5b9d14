/*
 * Lets Android's parceling rebuild WallpaperOnlineItem objects through their Parcel constructor,
 * and make arrays of them.
 */
package com.baidu.launcher.thememanager.model;

import android.os.Parcel;
import android.os.Parcelable;

class WallpaperOnlineItemCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new WallpaperOnlineItem(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new WallpaperOnlineItem[size];
    }
}
