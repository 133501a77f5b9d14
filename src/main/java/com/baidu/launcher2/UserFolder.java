/*
 * Shows a folder's shortcuts in a grid and serves as both drop target and drag source for them.
 * When a drag enters, the dragged shortcut is kept in mDragItem; for an application, a new
 * shortcut is made from it. Each move over the grid is filtered for jitter and schedules
 * layoutShortcuts 200 ms later. That method animates the neighbouring cells and reinserts the item
 * at the cell under the cursor. Drop, exit and drop-completed then settle the adapter, write every
 * index through saveShortcutPositions and refresh the folder icon. mDragItem, mLastPosition and
 * mDragPosition carry state between these callbacks, so they rely on arriving in drag order.
 */
package com.baidu.launcher2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.Toast;

import com.baidu.launcher.R;

import java.util.ArrayList;

public class UserFolder extends Folder implements DropTarget {
	/**
	 * Capacity checked against the adapter's real count in folderIsFull and against the contents
	 * list in UserFolderInfo.folderNotFull.
	 */
	public static final int MAX_COUNT = 12;
	private FolderHolder mFolderIcon;
	private LayoutCheck mLayoutCheck;
	/**
	 * Offset from the drag point to grid coordinates, computed once from the first visible child;
	 * while no child exists both stay 0 and are retried on the next move.
	 */
	private int shiftW;
	private int shiftH;
	/**
	 * Last cursor point, in grid coordinates, accepted by onDragOver; layoutShortcuts hit-tests
	 * this point.
	 */
	private int mDragX;
	private int mDragY;
	/**
	 * Index where mDragItem was last inserted in this drag, with -1 meaning not yet placed;
	 * mDragPosition is the item's cellX when the drag started inside the folder.
	 */
	private int mLastPosition = -1;
	private int mDragPosition = -1;

	public UserFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The cast requires the root of the user_folder layout to be a UserFolder.
	 */
	static UserFolder fromXml(Context context) {

		UserFolder folder = (UserFolder) LayoutInflater.from(context).inflate(R.layout.user_folder,
				null);
		folder.setBackgroundResource(R.drawable.trans);

		return folder;
	}

	/**
	 * An item whose container is already this folder passes even at capacity, because folderIsFull
	 * exempts it.
	 */
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		ItemInfo item = (ItemInfo) dragInfo;
		int itemType = item.itemType;
		return (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
				|| itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT)
				&& !folderIsFull(dragInfo);
	}

	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}

	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {
		// Clears animations left over from layoutShortcuts moves before the adapter redraws.
		int size = mContent.getChildCount();
		for (int i = 0; i < size; i++) {
			View view = mContent.getChildAt(i);
			view.clearAnimation();
		}

		mLastPosition = -1;
		// An application's shortcut was made once, in onDragEnter, and may already be inserted.
		ShortcutInfo item = dragInfo instanceof ApplicationInfo ? mDragItem : (ShortcutInfo) dragInfo;
		item.isDraging = false;

		ShortcutsAdapter adapter = (ShortcutsAdapter) mContent.getAdapter();
		// Only an item not yet inserted by layoutShortcuts is appended and stored at the last
		// index; every position is rewritten right after.
		if (adapter.getPosition(item) == -1) {
			adapter.add(item);
			LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id,
				0, adapter.getCount() - 1, 0);
		}

		saveShortcutPositions();
		adapter.notifyDataSetChanged();
		// Restores automatic notification, which layoutShortcuts and onDragExit switch off.
		adapter.setNotifyOnChange(true);
		adapter.setAddFlag(false);
		mLauncher.refreshFolderIcon();
		mLauncher.cancelFolderHighlight();

	}

	/**
	 * Writes each item under this folder's id with its adapter index as the position argument. If
	 * getItem throws, the loop stops and the writes already made are kept.
	 */
	public void saveShortcutPositions() {
		ShortcutsAdapter adapter = (ShortcutsAdapter) mContent.getAdapter();
		int size = adapter.getCount();

		for (int i = 0; i < size; i++) {
			ShortcutInfo item;
			try {
				item = adapter.getItem(i);
			} catch (Exception e) {
				break;
			}
			LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id,
				0, i, 0);
		}

		adapter.notifyDataSetChanged();
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// Cleared first, so an item refused below leaves no drag item of an earlier drag. A full
		// folder refuses the item with a short toast.
		mDragItem = null;
		if (folderIsFull(dragInfo)) {
			Toast.makeText(this.getContext(), R.string.folder_is_full, Toast.LENGTH_SHORT).show();
			return;
		}
		
		ShortcutInfo item;
		// An application yields a fresh shortcut and a ShortcutInfo is reused; any other type
		// leaves mDragItem null.
		if (dragInfo instanceof ApplicationInfo) {
			item = ((ApplicationInfo) dragInfo).makeShortcut();
		} else  if (dragInfo instanceof ShortcutInfo) {
			item = (ShortcutInfo) dragInfo;
		} else {
			return;
		}
		
		item.isDraging = true;
		mDragItem = item;
	}

	// 移动图标时刻
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		if (!isShortcut(dragInfo)) {
			return;
		}
		
		if (folderIsFull(dragInfo)) {
			return;
		}

		// Computed only once; a zero value means no child had been laid out yet.
		if (shiftW == 0 || shiftH == 0) {
			View child = mContent.getChildAt(mContent.getFirstVisiblePosition());
			if (child != null) {
				Rect r = new Rect();
				mContent.getHitRect(r);

				// The shift accounts for the item being centered on the cursor.
				shiftW = child.getWidth() / 2 - r.left;
				shiftH = child.getHeight() / 2 - r.top;
			}
		}
		
		// Example: x 300, xOffset 40 and shiftW 30 give cursorX 290.
		int cursorX = x - xOffset + shiftW;
		int cursorY = y - yOffset + shiftH;
		// Moves under 5 pixels on both axes are ignored, so jitter does not restart the pending
		// layout check.
		if (Math.abs(cursorX-mDragX) < 5 && Math.abs(cursorY-mDragY) < 5) {
			return;
		}

		mDragX = cursorX;
		mDragY = cursorY;
		
		if (mLayoutCheck == null) {
			mLayoutCheck = new LayoutCheck();
		}
		// Cancelling and reposting means layoutShortcuts runs only after the cursor has rested for
		// 200 ms.
		removeCallbacks(mLayoutCheck);
		postDelayed(mLayoutCheck, 200);
	}

	private boolean isShortcut(Object dragInfo) {
		ItemInfo item = (ItemInfo) dragInfo;
		int itemType = item.itemType;
		return itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
				|| itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
	}
	
	/**
	 * Example: a real count of 12 with an item from the desktop gives true; the same count with an
	 * item from this folder gives false, so reordering a full folder still works.
	 */
	private boolean folderIsFull(Object dragInfo) {
		ShortcutsAdapter adapter = (ShortcutsAdapter) mContent.getAdapter();
		int count = adapter.getRealCount();

		ItemInfo item = (ItemInfo) dragInfo;
		return count >= MAX_COUNT && item.container != mInfo.id;
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// Stops any pending reorder, since the cursor has left the grid.
		if (null != mLayoutCheck) {
			removeCallbacks(mLayoutCheck);
		}

		if ((dragInfo instanceof Boolean) && Boolean.TRUE.equals(dragInfo)) {
			// Called synchronusly from the drop. Do nothing
		} else if (null != mDragItem) {
			// The item dragged out is removed without notifying, and its container is set to the
			// desktop.
			ShortcutsAdapter adapter = (ShortcutsAdapter) mContent.getAdapter();
			adapter.setNotifyOnChange(false);
			adapter.remove(mDragItem);
			mDragItem.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
		}

		if (null != mDragItem) {
			mDragItem.isDraging = false;
		}
		// Rewrites indices so the gap left by the removed item closes in the database.
		saveShortcutPositions();

		((ShortcutsAdapter) mContent.getAdapter()).setAddFlag(false);
	}

	/**
	 * Runs when a drag that started in this folder ends; mDragItem must be non-null here.
	 */
	public void onDropCompleted(View target, boolean success) {
		mLastPosition = -1;
		mDragItem.isDraging = false;
		long id = -1;
		ShortcutsAdapter adapter = (ShortcutsAdapter) mContent.getAdapter();

		// 移动成功，需要删除本身(写数据库)
		if (success) {
			// The receiving folder's id comes from a UserFolder, the folder of a FolderLayer, or a
			// FolderHolder tagged with a FolderInfo; any other target leaves it at -1.
			if (target instanceof UserFolder) {
				id = ((UserFolder) target).getInfo().id;
			} else if (target instanceof FolderLayer) {
				UserFolder targetFolder = (UserFolder) ((FolderLayer) target).getFolder();
				id = targetFolder.getInfo().id;
			} else if (target instanceof FolderHolder && target.getTag() instanceof FolderInfo) {
				FolderInfo finfo = (FolderInfo) target.getTag();
				id = finfo.id;
			}

			// Any drop outside this folder, including an id of -1, takes the item out of both the
			// adapter and the folder info.
			if (id != getInfo().id) {
				adapter.remove(mDragItem);
				// folderView外列入删除
				if (mInfo instanceof UserFolderInfo) {
					((UserFolderInfo) mInfo).remove(mDragItem);
				}
			}
		} else {
			// On a failed drop, an item no longer in the adapter gets this folder as its container
			// again and is appended.
			if (!adapter.contain(mDragItem)) {
				mDragItem.container = mInfo.id;
				adapter.add(mDragItem);

				// folder在workspace上时，切换到folder所在的屏幕
				if (mInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
					mLauncher.snapToScreen(getInfo().screen);
				}
			}
		}

		saveShortcutPositions();
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
		// mFolderIcon must have been set through setFolderIcon before any drag completes.
		mFolderIcon.checkForRemoveFolder();
	}

	/**
	 * Casts the info to UserFolderInfo and hands its contents list to a new ShortcutsAdapter.
	 */
	@Override
	void bind(FolderInfo info, boolean single) {
		super.bind(info, single);

		ArrayList<ShortcutInfo> apps = ((UserFolderInfo) info).contents;
		setContentAdapter(new ShortcutsAdapter(mContext, apps, mLauncher, single));
	}

	/**
	 * Example: for an item from the desktop with 5 entries, a cursor over cell 1 gives old 4 and
	 * new 1. The loop then slides cells 3, 2 and 1 one place on, and the item is inserted at 1.
	 */
	public void layoutShortcuts() {
		ShortcutsAdapter adapter = (ShortcutsAdapter) mContent.getAdapter();
		int position = mContent.pointToPosition(mDragX, mDragY);
		// 如果未移动到folder的icon范围内，则将移动的图标放至最后一个位置
		if (position == GridView.INVALID_POSITION) {
			// A point over empty grid space maps to the last index.
			position = adapter.getCount() - 1;
		}

		// Still over the same cell as last time, so there is nothing to animate.
		if (position == mLastPosition) {
			adapter.setAddFlag(false);
			return;
		}

		// 如果停留在无效位置，则不移动
		if (position < 0) {
			adapter.setAddFlag(false);
			return;
		}

		// previous position
		int oldPosition = mLastPosition;
		int newPosition = position;

		// 从Workspace(或HideSeat)拖动图标，先选中图标的初始位置
		if (mDragItem.container != mInfo.id && oldPosition == -1) {
			oldPosition = adapter.getCount() - 1;
			newPosition = position;

			// 在folder内部拖动或切换不同的dragItem，使用前一次的位置
		} else if (oldPosition == -1) {
			oldPosition = mDragPosition;
			// 前一位置为-1，说明原图标为从workspace上移动过来
			if (oldPosition == -1) {
				// 否则可能是刚刚打开folder，记录拖动图标的位置
				oldPosition = position;
				newPosition = adapter.getCount() - 1;
			}
		}

		// Equal ends would animate nothing, so the range starts from the last index instead.
		if (oldPosition == newPosition) {
			oldPosition = adapter.getCount() - 1;
		}

		// Each view at i+1 slides to the screen location of view i; only the final step gets the
		// listener that clears animations and refreshes.
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				View current = mContent.getChildAt(i + 1);
				if (current == null) {
					continue;
				}

				int curentPos[] = new int[2];
				current.getLocationOnScreen(curentPos);

				int nextPos[] = new int[2];
				View next = mContent.getChildAt(i);
				if (next == null)
					continue;
				next.getLocationOnScreen(nextPos);

				if (i == newPosition - 1) {
					moveView(current, curentPos, nextPos, adapter, false);
				} else {
					Utilities.moveFolderView(current, curentPos, nextPos, null);
				}
			}

		} else if (oldPosition > newPosition) {
			// Mirror of the branch above, where each view at i-1 slides to the location of view i.
			for (int i = oldPosition; i > newPosition; i--) {
				View current = mContent.getChildAt(i - 1);
				if (current == null)
					continue;

				int curentPos[] = new int[2];
				current.getLocationOnScreen(curentPos);

				int nextPos[] = new int[2];
				View next = mContent.getChildAt(i);
				if (next == null)
					continue;
				next.getLocationOnScreen(nextPos);

				if (i == newPosition + 1) {
					moveView(current, curentPos, nextPos, adapter, true);
				} else {
					Utilities.moveFolderView(current, curentPos, nextPos, null);
				}
			}
		}

		// 更新mDragItem的位置
		adapter.setNotifyOnChange(false);
		if (adapter.getPosition(mDragItem) != -1) {
			adapter.remove(mDragItem);
		}

		adapter.insert(mDragItem, position);
		// Taking this folder as its container makes later calls treat the drag as internal.
		mDragItem.container = mInfo.id;

		mLastPosition = position;

		adapter.setAddFlag(false);
	}

	/**
	 * When the animation ends, the listener posts a task that clears every child's animation and
	 * notifies the adapter once, outside the animation callback.
	 */
	private void moveView(View view, int[] orgPoints, int[] destPoints, final ShortcutsAdapter adapter,
			boolean back) {
		AnimationAdapter listener = new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				UserFolder.this.post(new Runnable() {
					public void run() {
						int size = UserFolder.this.mContent.getChildCount();
						for (int i = 0; i < size; i++) {
							View view = UserFolder.this.mContent.getChildAt(i);
							view.clearAnimation();
						}

						adapter.notifyDataSetChanged();
					}
				});
			}
		};

		Utilities.moveFolderView(view, orgPoints, destPoints, listener);
	}

	/**
	 * A single reused instance, so removeCallbacks in onDragOver and onDragExit can cancel the
	 * pending run.
	 */
	class LayoutCheck implements Runnable {
		public void run() {
			layoutShortcuts();
		}
	}

	/**
	 * Expects mDragItem to be set already; its cellX becomes the starting index that
	 * layoutShortcuts uses for an internal drag.
	 */
	protected void startDrag() {
		ShortcutsAdapter adapter = (ShortcutsAdapter) mContent.getAdapter();
		mDragItem.isDraging = true;
		mLastPosition = -1;
		mDragPosition = mDragItem.cellX;
		adapter.notifyDataSetChanged();

		mLauncher.checkForRemoveEventNumberView(mDragView);
	}

	public void setFolderIcon(FolderHolder view) {
		mFolderIcon = view;
	}

	@Override
	void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		if (mInfo instanceof UserFolderInfo) {
			UserFolderInfo ufInfo = (UserFolderInfo) mInfo;
			int size = ufInfo.contents.size();

			if (size == 0) {
				return;
			}

			if (ufInfo.getIsNew()) {
			}

		}
	}
}
