/*
 * Builds an ApplicationInfo from a given intent, title and bitmap, typed as a shortcut that has no
 * container yet.
 */
package com.baidu.launcher2;

import android.content.Intent;
import android.graphics.Bitmap;

public class VirtualApplicationInfo extends ApplicationInfo{
	
	public VirtualApplicationInfo(Intent intent, String title, Bitmap bitmap) {
		this.intent = intent;
		this.title = title;
		
		iconBitmap = bitmap;
		itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
		container = ItemInfo.NO_ID;
	}

	/**
	 * Throws if title is null.
	 */
	public String toString() {
		return "Shortcut(" + "title=" + title.toString() + ")";
	}
}
