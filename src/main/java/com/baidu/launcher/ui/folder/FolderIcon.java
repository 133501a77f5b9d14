/*
 * Icon view for a folder that also takes items dropped on it. create inflates and binds an icon,
 * and setup rebinds it; both draw the folder's icon and name and register with
 * ContentChangeObserver when the folder is observed, while setup(null) unregisters. isAcceptable
 * accepts item types 10, 0 and 1; onDrop turns the dragged object into a member through
 * prepareItem, adds it to the folder and redraws. showBubble and hideBubble swap the icon loaded
 * with its flag true or false.
 */
package com.baidu.launcher.ui.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.launcher.config.BitmapLoader;
import com.baidu.launcher.config.ContentChangeObserver;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.ui.common.BubbleTextView;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.dragdrop.DragView;

public class FolderIcon extends BubbleTextView implements FolderItemCallback {
	/**
	 * Folder bound by create or setup; every icon load and the drop path read it, so one of them
	 * must run first.
	 */
	private com.baidu.launcher.data.model.AppEvent itemInfo;
	public FolderIcon(Context context) {
		super(context);
	}
	
	public FolderIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The layout's root view must be a FolderIcon or the cast throws; bound is reset to false as
	 * in setup.
	 */
	public static FolderIcon create(int layoutResId, Context context,ViewGroup parent, com.baidu.launcher.data.model.AppEvent info) {
		FolderIcon view = (FolderIcon) LayoutInflater.from(context).inflate(layoutResId, parent, false);
		view.setCompoundDrawablesWithIntrinsicBounds(null, BitmapLoader.loadIcon(context, info, false), null, null);	
		view.setText(info.getDisplayName(context));
		view.setTag(info);
		view.itemInfo = info;
		view.bound = false;
		ContentChangeObserver observer = ContentChangeObserver.getInstance();
		if(observer.isObserved((BaseItem) info))
			{
				observer.register(view);
			}
		return view;
	}

	/**
	 * Type 2 folders turn an app into a new shortcut and reuse a shortcut, anything else gives
	 * null; type 11 folders take only an AppInfo2; other types give null. The move is stored
	 * before onDrop adds the item, so getItemCount() is the count without it: with three members a
	 * type 11 app goes to position 3.
	 */
	private com.baidu.launcher.data.model.BaseItem prepareItem(Object dragInfo) {
		BaseItem item = null;
		int type = itemInfo.getType();
		if (type == 2) {
			AppShortcutInfo shortcutInfo;
			if (dragInfo instanceof AppInfo2) {
				shortcutInfo = new AppShortcutInfo(
						(AppInfo2) dragInfo);
				item = shortcutInfo;
			} else if (dragInfo instanceof AppShortcutInfo) {
				shortcutInfo = (AppShortcutInfo) dragInfo;
				item = shortcutInfo;
			} else {
				return item;
			}
			// The icon is loaded before the database move so the shortcut is complete when stored.
			shortcutInfo.loadIcon(mContext);
			// moveItem: a shortcut dragged from home or the dock keeps its one row (addItemAt
			// stored it a second time); a new one is inserted.
			ItemDatabase.getInstance(mContext).moveItem(
					shortcutInfo,
					itemInfo.getId(), 0, itemInfo.getItemCount(), 0);
		} else if (type == 11) {
			if (dragInfo instanceof AppInfo2) {
				item = (AppInfo2) dragInfo;
				AppsDataManager.getInstance(mContext).moveItem(
						(AppInfo2) item,itemInfo.getId(),
						itemInfo.getItemCount());
			}
		}
		return item;
	}

	@Override
	public void onDragCancelled() {
	}

	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// A null item from prepareItem drops nothing and leaves the bubble for onDropFinished to
		// hide.
		BaseItem item = prepareItem(dragInfo);
		if (item != null) {
			itemInfo.add(item);
			ContentChangeObserver observer = ContentChangeObserver
					.getInstance();
			// The folder is checked again because its new content may make it observed.
			if (observer.isObserved((BaseItem) itemInfo)) {
				observer.register(FolderIcon.this);
			}
			refreshIcon();
			hideBubble();
		}
	}

	/**
	 * dragInfo must be a BaseItem or the cast throws.
	 */
	public boolean isAcceptable(Object dragInfo) {
		boolean acceptable = false;
		int dragType = ((BaseItem) dragInfo).itemType;
		if (dragType == 10 || dragType == 0
				|| dragType == 1) {
			acceptable = true;
		}
		return acceptable;
	}


  @Override
  public void showBubble() {
	super.showBubble();
    // The icon is reloaded after super with the flag true.
    setCompoundDrawablesWithIntrinsicBounds(null, BitmapLoader.loadIcon(mContext, itemInfo, true), null, null);
  }

	@Override
	public void onDropFinished() {
		hideBubble();
	}
	 
  @Override
  public void refreshIcon() {
    setCompoundDrawablesWithIntrinsicBounds(null, BitmapLoader.loadIcon(mContext, itemInfo, false), null, null);
    setText(itemInfo.getDisplayName(mContext));
  }
  
  @Override
  public void hideBubble() {
	super.hideBubble();
    setCompoundDrawablesWithIntrinsicBounds(null, BitmapLoader.loadIcon(mContext, itemInfo, false), null, null);
  }
  
  /**
   * With null only the observer registration is removed; the old itemInfo and tag stay.
   */
  public void setup(com.baidu.launcher.data.model.AppEvent folder) {
		if (folder != null) {
			setCompoundDrawablesWithIntrinsicBounds(null, BitmapLoader
					.loadIcon(getContext(), folder, false), null, null);
			setText(folder.getDisplayName(getContext()));
			setTag(folder);
			itemInfo = folder;
			bound = false;
			ContentChangeObserver observer = ContentChangeObserver.getInstance();
			if (observer.isObserved((BaseItem) folder)) {
				observer.register(this);
			}
		} else {
			ContentChangeObserver observer = ContentChangeObserver.getInstance();
			observer.unregister(this);
		}
	}
}
