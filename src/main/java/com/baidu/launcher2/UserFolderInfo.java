/*
 * Holds a user folder's shortcuts in a list ordered by cellX, together with an isNew flag. When
 * the folder is saved, its title is added as a column. New items are placed by binary search, and
 * folderNotFull applies the same 12-item cap as UserFolder.
 */
package com.baidu.launcher2;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class UserFolderInfo extends FolderInfo {
	/**
	 * Created on first add and reused afterwards.
	 */
	private FolderComparator mComparator;

	/**
	 * The apps and shortcuts
	 */
	ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

	UserFolderInfo() {
		itemType = LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER;
	}

	UserFolderInfo(boolean isNew) {
		this();
		this.isNew = isNew;
	}

	private boolean isNew;

	public void setIsNew(boolean b) {
		isNew = b;
	}

	public boolean getIsNew() {
		return isNew;
	}

	public void add(ShortcutInfo item) {
		if (mComparator == null) {
			mComparator = new FolderComparator();
		}

		// Relies on contents already being sorted by cellX. Example: for cellX values 0, 2 and 5,
		// inserting 3 returns -3, which becomes index 2. With an equal cellX the item goes in at
		// the matching index found.
		int pos = Collections.binarySearch(contents, item, mComparator);
		if (pos < 0) {
			pos = -(pos + 1);
		}

		contents.add(pos, item);
	}

	public ShortcutInfo get(int pos) {
		return contents.get(pos);
	}

	/**
	 * Removes the first element that equals the item, if any.
	 */
	public void remove(ShortcutInfo item) {
		contents.remove(item);
	}

	public int getSize() {
		return contents.size();
	}

	@Override
	void onAddToDatabase(ContentValues values, Context context) {
		super.onAddToDatabase(values, context);
		values.put(LauncherSettings.BaseLauncherColumns.TITLE, getTitle());
	}
	
	/**
	 * Counts the contents list, unlike UserFolder, which uses the adapter's real count.
	 */
	boolean folderNotFull(ItemInfo dragInfo) {
		return contents.size() < UserFolder.MAX_COUNT || dragInfo.container == this.id;
	}

	private static class FolderComparator implements Comparator<ShortcutInfo> {
		public int compare(ShortcutInfo c1, ShortcutInfo c2) {
			return c1.cellX > c2.cellX ? 1 : (c1.cellX < c2.cellX ? -1 : 0);
		}
	}
}
