/*
 * Lets Android's parceling rebuild ThemeOnlineInfo objects through their Parcel constructor, and
 * make arrays of them.
 */
package com.baidu.launcher.thememanager.model;

import android.os.Parcel;
import android.os.Parcelable;

class ThemeOnlineInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new ThemeOnlineInfo(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new ThemeOnlineInfo[size];
    }
}
