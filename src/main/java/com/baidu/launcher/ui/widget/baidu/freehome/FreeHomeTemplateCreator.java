/*
 * Parcelable creator that rebuilds a FreeHomeTemplate field by field from a parcel.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a {@link FreeHomeTemplate} in the order writeToParcel writes it. */
class FreeHomeTemplateCreator implements Parcelable.Creator {

    @Override
    public FreeHomeTemplate createFromParcel(Parcel in) {
        // Reads kind, name, title, background and thumbnail in that order; a mismatch with the
        // writer shifts every field.
        FreeHomeTemplate template = new FreeHomeTemplate();
        template.kind = in.readInt();
        template.name = in.readString();
        template.title = in.readString();
        template.background = in.readString();
        template.thumbnail = in.readString();
        return template;
    }

    @Override
    public FreeHomeTemplate[] newArray(int size) {
        return new FreeHomeTemplate[size];
    }
}
