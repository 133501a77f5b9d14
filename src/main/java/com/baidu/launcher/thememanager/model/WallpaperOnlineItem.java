/*
 * Describes one online wallpaper as a mutable bean that is filled through setters and passed
 * between components as a Parcelable. The Parcel constructor reads the six fields in the same
 * order writeToParcel writes them, and CREATOR, a WallpaperOnlineItemCreator, rebuilds instances
 * from a Parcel.
 */
package com.baidu.launcher.thememanager.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WallpaperOnlineItem implements Parcelable {
	private String title;
	private String imageUrl;
	private String thumbUrl;
	private int duration;
	private int size;
	private String name;

	public WallpaperOnlineItem() {

	}
	
	public static final Parcelable.Creator CREATOR = new WallpaperOnlineItemCreator();

	public WallpaperOnlineItem(Parcel source) {
		title = source.readString();
		imageUrl = source.readString();
		thumbUrl = source.readString();
		duration = source.readInt();
		size = source.readInt();
		name = source.readString();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Divides by 1000 with integer truncation, so 2500 is stored as 2. A null argument throws on
	 * unboxing.
	 */
	public void setDuration(Integer duration) {
		this.duration = duration.intValue() / 1000;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getThumbUrl() {
		return this.thumbUrl;
	}
	
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	/**
	 * Keeps only the part of the URL before the first '?' and appends fixed size parameters; for
	 * example, "x.jpg?a=1" becomes "x.jpg?h=330&w=350". A null imageUrl throws.
	 */
	public String getScaledUrl() {
		return imageUrl.split("[?]")[0] + "?h=330&w=350";
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Size in KB. */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/** The file name it is kept under once downloaded. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the value as stored by setDuration, that is, after the division by 1000.
	 */
	public int getDuration() {
		return duration;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(imageUrl);
		dest.writeString(thumbUrl);
		dest.writeInt(duration);
		dest.writeInt(size);
		dest.writeString(name);
	}
}
