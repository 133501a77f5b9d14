/*
 * Runs the home screen's dock: a row of app, folder and all-apps icons in equal-width slots that
 * is both a drag source and a drop target, and treats five as its capacity. setItems builds the
 * row from stored rows plus an all-apps item and sorts it by cellX; layoutItems gives each item a
 * layoutX and onLayout places it. A drag starts in onLongClick and moves through onDragEnter
 * (insert a hidden placeholder), onDragOver and updateDragPosition (a folder target, or a reorder
 * after a 300 ms hover), onDragExit (remove the placeholder), acceptDrop and onDrop, ending in
 * onDropCompleted on the source. A reorder runs MoveItemRunnable, then shiftItems, a 200 ms
 * animation and finishMove, all sharing items, dragItem and movedItems. saveItemOrder writes each
 * item's list index back to ItemDatabase as its slot.
 */
package com.baidu.launcher.ui.homeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.config.ContentChangeObserver;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.ContainerInfo;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.data.model.WidgetItem;
import com.baidu.launcher.ui.anim.DelayedTimer;
import com.baidu.launcher.ui.anim.OvalAnimator;
import com.baidu.launcher.ui.manager.ViewManager;
import com.baidu.launcher.ui.manager.ViewTransitionParams;
import com.baidu.launcher.ui.dragdrop.DeleteZone;
import com.baidu.launcher.ui.dragdrop.DragController;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.dragdrop.DragView;
import com.baidu.launcher.ui.dragdrop.DropTarget;
import com.baidu.launcher.ui.folder.UserFolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DockBar extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, DragSource, DropTarget {
    /**
     * Value of dragMode while no folder target is showing; setDragMode uses the switch to this
     * mode to clear hover and folder state.
     */
    private static final int MODE_NO_DRAG = 0;

    /**
     * Value of dragMode set by showFolderTarget while an item is highlighted as a folder target;
     * acceptDrop lets a full bar take an outside app in this mode.
     */
    private static final int MODE_DRAG_OVER = 1;

    /**
     * Values of shiftDirection; shiftItems sets LEFT when the dragged item moves to a higher
     * index, so the items it passes each move one slot down.
     */
    private static final int NO_DIRECTION = 0;
    private static final int LEFT = -1;
    private static final int RIGHT = 1;

    /**
     * Slot where onDragEnter inserted the placeholder for an outside item, or -1 when none was
     * inserted; acceptDrop checks it on a full bar.
     */
    private int dropIndex = -1;

    /**
     * One of the MODE_ values; only setDragMode changes it, and only when the new mode differs.
     */
    private int dragMode = MODE_NO_DRAG;

    /**
     * The item being dragged: the pressed view for a drag that starts here, or the view
     * onDragEnter creates for an outside item, which on a full bar is never put into items.
     */
    private DockBarItem dragItem;

    private ViewManager viewManager;

    /**
     * Padding on every side of each item; createAllAppsItem sets it from dock_icon_gap, so items
     * created before that call get 0.
     */
    private int iconPadding = 0;

    /**
     * folderTimer runs ShowFolderTargetRunnable; dragTimer runs MoveItemRunnable 300 ms after the
     * drag settles over another item.
     */
    private final DelayedTimer folderTimer = new DelayedTimer();
    private final DelayedTimer dragTimer = new DelayedTimer();
    /**
     * Items planned to move by shiftItems; the update listener animates them and finishMove
     * commits and clears them.
     */
    ArrayList movedItems = new ArrayList();

    /**
     * folderTargetItem is the item at the index showFolderTarget was given; folderHighlightItem is
     * the one whose highlight is on, compared so a repeated call does not restart it.
     */
    private DockBarItem folderTargetItem;
    private DockBarItem folderHighlightItem;

    /**
     * Centre x of the drag view in this bar's coordinates, kept by the drag callbacks;
     * restoreDragItem uses it to pick the slot for reinsertion.
     */
    private int dragX;

    /**
     * While it is started or running, drag enter, exit and position updates do nothing.
     */
    private OvalAnimator moveAnimator;

    private int shiftDirection = NO_DIRECTION;
    /**
     * Width of the all-apps bitmap times iconScale capped at 1, set by setItems; layoutItems
     * centres every icon with it.
     */
    private int iconWidth;

    /**
     * Item count when the current drag entered; onDragExit reads it and resets it to 0.
     */
    private int initialCount;

    /**
     * Item a drop would merge with; set by showFolderTarget, cleared by hideFolderTarget, read by
     * checkCreateFolderAction.
     */
    private DockBarItem folderDropItem;

    /**
     * Set when onDragEnter made a view for an outside item; onDragOver only tracks outside drags
     * while it is set, and acceptDrop and createFolder clear it.
     */
    private boolean createFolderPending;

    /**
     * List order is slot order: the item at index i sits in slot i and saveItemOrder stores i as
     * its cellX.
     */
    public ArrayList<DockBarItem> items;

    /**
     * Item over which the last reorder started; a hover over the same item does not schedule
     * another.
     */
    DockBarItem hoverItem;

    private Context context;

    public DockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("DockBar", "DockBar(Context context, AttributeSet attrs)");
        this.context = context;
        // Initial capacity 5 matches the five items the rest of the code allows for.
        items = new ArrayList<DockBarItem>(5);
    }

    /**
     * Returns the slot whose half-open range [slotWidth*i, slotWidth*(i+1)) holds x; the last slot
     * also takes any x right of it, such as the pixels left at the right edge after rounding. It
     * returns -1 when x lies in no slot, which includes a size of zero and an x left of the bar.
     * Example: width 1080 and size 5 give 216-pixel slots, so x = 500 maps to slot 2.
     */
    private int indexForX(int x, int size) {
        int slotWidth = slotWidth(size);
        for (int i = 0; i < size; i++) {
            if (x < slotWidth * i || (x >= slotWidth * (i + 1) && i < size - 1))
                continue;
            return i;
        }
        return -1;
    }

    /**
     * Returns the smallest non-negative number no row in appList uses as cellX, checking 0 to
     * size; with size rows using at most size numbers, one of those size + 1 candidates is always
     * free. Example: cellX values 0, 1 and 3 give 2.
     */
    private int findFreeId(List appList) {
        ArrayList incomingIds = new ArrayList();
        for (int i = 0; i < appList.size(); i++) {
            incomingIds.add(((BaseItemInfo) appList.get(i)).cellX);
        }
        for (int i = 0; i < appList.size() + 1; i++) {
            if (!incomingIds.contains(i)) return i;
        }
        return -1;
    }

    /**
     * Inflates an item view for appInfo and adds it as a child of this bar, but not to items;
     * callers place it in the list. It takes the current iconPadding and registers with
     * ContentChangeObserver when the observer tracks the info.
     */
    private DockBarItem createItem(BaseItemInfo appInfo) {
        DockBarItem item = (DockBarItem) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dockbaritem, this, false);
        item.setShortcutInfo(appInfo);
        item.setTag(appInfo);
        // Rows of apps are loaded without their icon; updateIcon below draws it.
        if (appInfo instanceof AppShortcutInfo) {
            ((AppShortcutInfo) appInfo).loadIcon(context);
        }

        ContentChangeObserver observer = ContentChangeObserver.getInstance();
        if (observer.isObserved(item.getShortcutInfo())) {
            observer.register(item);
        }
        item.updateIcon(context, true);
        DockBarLayoutParams lp = new DockBarLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        item.setOnLongClickListener(this);
        item.setOnClickListener(this);
        item.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        DockBar.this.addView(item, lp);
        return item;
    }

    /**
     * Builds the all-apps item, which has no intent and no tag, in the first cellX the stored rows
     * leave free. Its decoded bitmap gives setItems the icon width, and this call also sets
     * iconPadding, so it must run before createItem for the other rows.
     */
    private DockBarItem createAllAppsItem(AppShortcutInfo allAppsInfo, List appList) {
        DockBarItem item = (DockBarItem) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dockbaritem, this, false);
        allAppsInfo.cellX = findFreeId(appList);
        allAppsInfo.icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.all_apps_button_normal);
        item.setImageResource(R.drawable.all_apps_button);
        item.setShortcutInfo(allAppsInfo);
        iconPadding = (int) getResources().getDimension(R.dimen.dock_icon_gap);
        DockBarLayoutParams lp = new DockBarLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        item.setOnLongClickListener(this);
        item.setOnClickListener(this);
        item.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        DockBar.this.addView(item, lp);
        return item;
    }

    /**
     * Makes a hidden placeholder for a dragged item, choosing its slot among size + 1 slots since
     * the list is about to grow. Example: 4 items on a 1000-pixel bar give 200-pixel slots, so x =
     * 450 inserts at index 2. Only replacing calls record that index in dropIndex.
     */
    private void insertItem(int x, BaseItemInfo item, boolean replacing) {
        dragItem = createItem(item);
        int index = indexForX(x, items.size() + 1);
        if (index == items.size()) {
            items.add(dragItem);
        } else {
            items.add(index, dragItem);
        }
        layoutItems();
        requestLayout();
        dragItem.setVisibility(View.INVISIBLE);
        if (replacing)
            dropIndex = index;
    }

    /**
     * Indexes from 5 on are only logged (the bar holds at most 5 items, so 4 is the largest
     * index), and indexes from the list size up to 4 are ignored, so this never grows the list.
     */
    private void replaceItem(int index, DockBarItem item) {
        if (index > 4) {
            Log.d("DockBar", "addDockBarItem IndexOutOfBoundsException!");
        } else {
            if (index < items.size())
                items.set(index, item);
        }
    }

    /**
     * Counts the launch on a background thread, and only when the intent names a component with a
     * package.
     */
    private void preloadPackage(Intent intent, Context context) {
        if (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName() != null)
            new Thread(new PackageLaunchTask(this, context, intent)).start();
    }

    /**
     * Clearing hoverItem lets the next hover over any item schedule a move; removeTimer also drops
     * a move already scheduled.
     */
    private void resetHover(boolean removeTimer) {
        if (removeTimer)
            dragTimer.cancel();
        hoverItem = null;
    }

    /**
     * Hands v to the drag controller with the status-bar height as y offset, or 10 more for the
     * all-apps item, whose last flag is also false. Locked items, apps and containers start a
     * drag; any other info starts none, yet the result is still true because v is a DockBarItem.
     */
    private boolean startDrag(View v) {
        boolean result = true;

        if (v instanceof DockBarItem) {
            DockBarItem item = (DockBarItem) v;
            dragItem = item;
            dragItem.getShortcutInfo().dragState = 0;

            int dragOffsetY = viewManager.getStatusBarHeight();
            item.updateIcon(context, false);
            BaseItemInfo dragInfo = item.getShortcutInfo();
            DragController dragController = viewManager.getDragController();
            if (item.getShortcutInfo().locked)
                dragController.startDrag(v, this, dragInfo, 0, dragOffsetY, true, true);
            else if (dragInfo instanceof AppShortcutInfo) {
                if (((AppShortcutInfo) dragInfo).intent == null)
                    dragController.startDrag(v, this, dragInfo, 0, dragOffsetY + 10, true, false);
                else {
                    dragController.startDrag(v, this, dragInfo, 0, dragOffsetY, true, true);
                }

            } else if (dragInfo instanceof ContainerInfo) {
                dragController.startDrag(v, this, dragInfo, 0, dragOffsetY, true, true);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Divides the measured width by itemCount with rounding mode 4 (BigDecimal.ROUND_HALF_UP) at
     * the integer scale of the width, or returns -1 for no items. Examples: 1080 / 5 = 216, 1000 /
     * 3 = 333, 1001 / 2 = 501, so slots can add up to a little more or less than the width.
     */
    private int slotWidth(int itemCount) {
        return itemCount > 0
                ? new BigDecimal(getMeasuredWidth())
                .divide(new BigDecimal(String.valueOf(itemCount)), 4)
                .intValue()
                : -1;
    }

    /**
     * Compares by identity, so a new view for the same info is not found.
     */
    private int indexOfItem(DockBarItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Plans a move of the dragged item from origin to destination without changing items. Moving
     * from 1 to 3 makes items 2 and 3 target slots 1 and 2; moving from 3 to 1 makes items 1 and 2
     * target 2 and 3. Each targetX is read from the item now at the target index, before anything
     * moves.
     */
    final void shiftItems(int origin, int destination) {
        boolean isMovingLeft = destination > origin;

        shiftDirection = isMovingLeft ? LEFT : RIGHT;

        int start = isMovingLeft ? origin + 1 : destination;
        int end = isMovingLeft ? destination + 1 : origin;

        // Drops the last step when its target, (end - 1) + shiftDirection, passes 4, the largest
        // index the bar uses (end is exclusive, so this is end + shiftDirection > 5).
        if (end + shiftDirection > 5) {
            end--;
        }

        // The dragged item is not in movedItems; finishMove puts it into its target slot and
        // layoutItems gives it its position.
        dragItem.targetIndex = destination;
        for (int i = start; i < end; i++) {
            DockBarItem item = items.get(i);
            if (item == null) continue;
            item.targetIndex = i + shiftDirection;

            item.targetX = items.get(item.targetIndex).layoutX;
            // An animating item is placed at animX by onLayout, which the update listener sets.
            if (!item.animating) {
                item.animating = true;
            }
            movedItems.add(item);
        }
    }

    /**
     * Finds the slot under x in the same way as indexForX and chooses between a folder target and
     * a reorder. Nothing happens while a move animation runs.
     */
    private void updateDragPosition(int x) {
        int size = items.size();
        int slotWidth = slotWidth(size);

        DockBarItem item = null;
        int hoverIndex = -1;
        for (int index = 0; index < items.size(); index++) {
            int leftBound = slotWidth * index;
            int rightBound = slotWidth * (index + 1);

            // The last slot also takes any x right of it (pixels left after rounding, a drag view
            // past the bar's end).
            if (x < leftBound || (x >= rightBound && index < items.size() - 1)) continue;
            // Waits for the running move, since items and layoutX change when it ends.
            if (moveAnimator != null && (moveAnimator.isRunning() || moveAnimator.isStarted()))
                return;

            item = items.get(index);
            hoverIndex = index;

            // Hovering over the inner half of another item starts folder creation
            boolean overFolderZone =
                    dragItem != item &&
                            !(dragItem.getShortcutInfo() instanceof AppEvent) &&
                            x >= leftBound + slotWidth / 4 &&
                            x <= rightBound - slotWidth / 4 &&
                            (!(item.getShortcutInfo() instanceof AppShortcutInfo) || ((AppShortcutInfo) item
                                    .getShortcutInfo()).intent != null) &&
                            (!(dragItem.getShortcutInfo() instanceof AppShortcutInfo) || ((AppShortcutInfo) dragItem
                                    .getShortcutInfo()).intent != null);

            if (overFolderZone) {
                enterCreateFolderMode(index);
                return;
            }
            // Outside the folder zone, or over its own slot, the drag falls through to the reorder
            // logic below.
            break;
        }

        // Switching to MODE_NO_DRAG removes any folder target the drag has left.
        setDragMode(MODE_NO_DRAG);
        if (items.size() <= 5) {
            int origin = indexOfItem(dragItem);
            // origin is -1 when the dragged view is not in items, such as on a full bar.
            if (origin == -1 || item == dragItem) {
                resetHover(true);
            } else if (!dragTimer.isPending()) {
                if (item != hoverItem) {
                    MoveItemRunnable moveRunnable = new MoveItemRunnable(this, item, hoverIndex, origin);
                    dragTimer.setTask(moveRunnable);
                    dragTimer.schedule(300L);
                }
            }
        }
    }

    /**
     * Removes the view from this bar and its observer registration; callers remove it from items
     * themselves.
     */
    private void removeItem(DockBarItem item) {
        if (item != null) {
            ContentChangeObserver observer = ContentChangeObserver.getInstance();
            if (observer.isObserved(item.getShortcutInfo()))
                observer.unregister(item);
        }
        DockBar.this.removeView(item);
    }

    /**
     * Puts the dragged view back after a failed drop, at the slot under the last dragX among size
     * + 1 slots. An app without an intent and info of any other type is not re-added, but the
     * layout is redone in every case.
     */
    private void restoreDragItem() {
        BaseItemInfo dragInfo = dragItem.getShortcutInfo();
        if (dragInfo instanceof AppShortcutInfo) {
            if (((AppShortcutInfo) dragInfo).intent != null) {
                DockBar.this.addView(dragItem);
                int index = indexForX(dragX, items.size() + 1);
                if (index == items.size())
                    items.add(dragItem);
                else
                    items.add(index, dragItem);

            }
        } else if (dragInfo instanceof ContainerInfo) {
            DockBar.this.addView(dragItem);
            int index = indexForX(dragX, items.size() + 1);
            if (index == items.size())
                items.add(dragItem);
            else
                items.add(index, dragItem);
        }
        layoutItems();
        this.requestLayout();
    }

    /**
     * Dragging a container never starts a folder, and a highlight already scheduled is kept.
     */
    private void enterCreateFolderMode(int hoverIndex) {
        Log.d("DockBar", "changeToCreateFloderMode in");
        if (!folderTimer.isPending() && !(dragItem.getShortcutInfo() instanceof ContainerInfo)) {
            ShowFolderTargetRunnable task = new ShowFolderTargetRunnable(this, hoverIndex);
            folderTimer.setTask(task);
            folderTimer.schedule(0L);
        }
    }

    /**
     * Writes each item's list index as its slot under container -200, the value createFolder also
     * gives items on the bar. Apps without an intent, which includes the all-apps item, are not
     * written unless locked.
     */
    private void saveItemOrder() {
        for (int i = 0, count = items.size(); i < count; i++) {
            DockBarItem item = items.get(i);
            BaseItemInfo info = item.getShortcutInfo();

            if (info.locked) {
                ItemDatabase.getInstance(context).moveItem(info, -200L, 0, i, 0);
            } else {
                if (info instanceof AppShortcutInfo) {
                    if (((AppShortcutInfo) info).intent != null)
                        ItemDatabase.getInstance(context).moveItem(info, -200L, 0, i, 0);
                } else if (info instanceof ContainerInfo)
                    ItemDatabase.getInstance(context).moveItem(info, -200L, 0, i, 0);
            }
        }
    }

    /**
     * hideFolderTarget does not clear folderTargetItem, so this clears it too.
     */
    private void clearFolderTarget() {
        hideFolderTarget();
        folderTargetItem = null;
    }

    /**
     * Animates a fraction from 0 to 1 over 200 ms; the update listener slides items by it and the
     * end listener commits the move.
     */
    final void startMoveAnimation() {
        if (moveAnimator != null)
            moveAnimator.cancel();

        moveAnimator = new OvalAnimator();
        moveAnimator.setFloatValues(0.0F, 1.0F);
        moveAnimator.setDuration(200L);
        moveAnimator.addUpdateListener(new MoveAnimationUpdateListener(this));
        moveAnimator.addListener(new MoveAnimationListener(this));
        moveAnimator.start();
    }

    /**
     * Commits the planned move. For a move from 1 to 3, items 2 and 3 are set into indexes 1 and 2
     * and the dragged item into 3, so the list keeps its size and each touched index is
     * overwritten once.
     */
    final void finishMove() {
        for (Iterator i = movedItems.iterator(); i.hasNext(); ) {
            DockBarItem item = (DockBarItem) i.next();
            item.animating = false;
            item.layoutX = item.targetX;
            replaceItem(item.targetIndex, item);
        }

        if (dragItem != null) {
            dragItem.animating = false;
            replaceItem(dragItem.targetIndex, dragItem);
        }

        // Recomputes every layoutX from the new order, which also places the dragged item.
        layoutItems();
        requestLayout();

        setDragMode(MODE_NO_DRAG);

        movedItems.clear();

    }

    /**
     * Centres each icon in its slot and subtracts the padding, since the view is icon plus two
     * paddings wide. Example: width 1080, 5 items, iconWidth 144, padding 8 put index 2 at 432 +
     * 36 - 8 = 460. The all-apps item's width is iconWidth divided by iconScale.
     */
    void layoutItems() {
        int slotWidth = slotWidth(items.size());
        for (int i = 0; i < items.size(); i++) {
            DockBarItem item = items.get(i);
            if (item.getShortcutInfo() instanceof AppShortcutInfo &&
                    ((AppShortcutInfo) item.getShortcutInfo()).intent == null) {
                item.layoutX =
                        slotWidth * i + ((slotWidth - (int) (iconWidth / LauncherConfig.iconScale)) / 2)
                                - iconPadding;
            } else {
                item.layoutX = slotWidth * i + ((slotWidth - iconWidth) / 2) - iconPadding;
            }
            Log.d("DockBar", "title = " + item.getShortcutInfo().title + ", x = " + item.layoutX);
        }
    }

    /**
     * Acts only while a drag is over the bar and index is still valid; otherwise it clears any
     * target. Switching to MODE_DRAG_OVER cancels a scheduled reorder, so a folder target and a
     * move never both run.
     */
    void showFolderTarget(int index) {
        Log.d("DockBar", "showFolderAccept index = " + index);
        if (dragOver && index < items.size()) {
            folderTargetItem = items.get(index);

            if (folderHighlightItem != folderTargetItem) {
                if (folderHighlightItem != null) {
                    Log.d("DockBar", "showFolderAccept cancelFolderHighlight");
                    folderHighlightItem.hideBubble();
                }
                folderTargetItem.startHighlight();
                folderHighlightItem = folderTargetItem;
            }
            folderDropItem = folderTargetItem;
            setDragMode(MODE_DRAG_OVER);
        } else {
            hideFolderTarget();
        }
    }

    /**
     * Called on this bar as drag source once the drop is handled. A successful drop on the delete
     * zone deletes the row; a failed drop anywhere else puts the view back and shows it. The order
     * is saved in every case.
     */
    @Override
    public void onDropCompleted(View view, boolean success) {
        if (view != null) {
            Log.d("DockBar", (new StringBuilder()).append("onDropCompleted ").append(view.getClass().getSimpleName()).toString());
        }
        setDragMode(MODE_NO_DRAG);
        if (view instanceof DeleteZone) {
            if (success)
                ItemDatabase.getInstance(context).deleteItem(dragItem.getShortcutInfo());
            else if (moveAnimator != null) {
                moveAnimator.cancel();
            }
        } else if (!success) {
            if (moveAnimator != null) {
                moveAnimator.cancel();
            }
            restoreDragItem();
            dragItem.setVisibility(View.VISIBLE);
        }
        saveItemOrder();
    }

    /**
     * Matches by identity and redraws only items showing that very AppEvent.
     */
    public void updateAppEvent(AppEvent appEvent) {
        for (int i = 0; i < items.size(); i++) {
            DockBarItem dockBarItem = items.get(i);
            BaseItemInfo baseItemInfo = dockBarItem.getShortcutInfo();
            if (baseItemInfo instanceof AppEvent) {
                AppEvent curShortcutInfo = (AppEvent) baseItemInfo;
                if (curShortcutInfo == appEvent) {
                    dockBarItem.refreshIcon();
                }
            }
        }
    }

    /**
     * Clearing dragOver first stops a queued folder highlight from appearing. If a folder was
     * made, the source is told it succeeded, and a UserFolder source also gets the folder's view;
     * otherwise the drop settles into the placeholder.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        Log.d("DockBar", "onDrop " + source.getClass().getSimpleName());
        if (moveAnimator != null)
            moveAnimator.cancel();

        dragOver = false;
        if (checkCreateFolderAction(dragInfo)) {
            if (source instanceof UserFolder) {
                source.onDropCompleted(folderDropItem, true);
            } else
                source.onDropCompleted(null, true);
            setDragMode(MODE_NO_DRAG);
        } else {
            resetHover(true);

            setDragMode(MODE_NO_DRAG);
            hoverItem = null;
            // For an outside item, saving writes the placeholder's info as a new row in its slot;
            // a drag from this bar is saved in onDropCompleted.
            if (!(source instanceof DockBar))
                if (dragItem != null && indexOfItem(dragItem) > -1) {
                    saveItemOrder();
                }

            if (dragItem != null) {
                int position[] = new int[2];
                dragItem.getLocationOnScreen(position);
                // Centres the drag view over the item; the status-bar height is then taken off to
                // match the drag layer's coordinates.
                position[1] -= (dragView.getMeasuredHeight() - dragItem.getHeight()) / 2;
                position[0] -= (dragView.getMeasuredWidth() - dragItem.getWidth()) / 2;
                dragItem.updateIcon(context, true);
                viewManager.getDragLayer().animateViewIntoPosition(dragView, dragItem, new int[]{
                        position[0], position[1] - viewManager.getStatusBarHeight()},
                        null, null, null, 1.0F, -viewManager.getStatusBarHeight());
            }
        }
    }

    @Override
    public void onFlingToDelete(DragSource source, Object info, int x, int y, PointF vec) {
        Log.d("DockBar", "onFlingToDelete");
    }

    /**
     * Merges the dragged item into containerItem. An existing container takes the drag info
     * through its own onDrop. For an app, a new container row is added in the app's cellX and
     * cellY, the app moves inside at position 0, the dragged item is added, and the folder view
     * takes the app's place in items.
     */
    public void createFolder(DockBarItem containerItem) {
        Log.d("DockBar", "createFolder in");
        if (containerItem.getShortcutInfo() instanceof ContainerInfo) {
            containerItem.onDrop(null, 0, 0, 0, 0, null, viewManager.getDragController().getDragInfo());
            removeItem(dragItem);
            items.remove(dragItem);
            layoutItems();
            requestLayout();
            saveItemOrder();
            createFolderPending = false;
        } else {
            int containerIndex = indexOfItem(containerItem);
            if (containerIndex > -1 && containerIndex < items.size()) {
                // The cast holds because updateDragPosition and checkCreateFolderAction only pass
                // an item that is an app or a container.
                AppShortcutInfo targetInfo = (AppShortcutInfo) containerItem.getShortcutInfo();
                targetInfo.container = -200L;
                ContainerInfo containerInfo = new ContainerInfo();
                DockBarItem folderItem = createItem(containerInfo);

                ItemDatabase.getInstance(context).addItem(containerInfo, -200L, 0, targetInfo.cellX,
                        targetInfo.cellY, false);

                targetInfo.cellX = 0;
                containerInfo.add(targetInfo);
                ContentChangeObserver observer = ContentChangeObserver.getInstance();
                if (observer.isObserved(containerInfo)) {
                    observer.register(folderItem);
                }

                // The container's database row is added before containerInfo.id is read here.
                // The target was added above, so it is stored at getItemCount() - 1 (0, the cellX
                // set above); the dragged item then takes 1 in onDrop.
                ItemDatabase.getInstance(context).moveItem(targetInfo, containerInfo.id, 0, containerInfo
                        .getItemCount() - 1, 0);

                folderItem.onDrop(null, 0, 0, 0, 0, null, viewManager.getDragController().getDragInfo());

                // The folder takes the target's index before the two old views are removed.
                items.set(containerIndex, folderItem);
                removeItem(containerItem);
                removeItem(dragItem);
                items.remove(containerItem);
                items.remove(dragItem);
                layoutItems();
                requestLayout();
                saveItemOrder();
            }
            createFolderPending = false;
        }
        Log.d("DockBar", "createFolder out");
    }

    /**
     * Collects the package names of the removed apps, then drops each dock app whose intent names
     * one of them from the views, the list and the database. Example: removing an app of package p
     * removes every dock shortcut into p. Folders and the all-apps item are not checked.
     */
    public void removeApps(ArrayList toRemove) {
        HashSet removePackageSet = new HashSet();
        AppInfo2 info;
        for (int i = 0, removeSize = toRemove.size(); i < removeSize; i++) {
            info = (AppInfo2) toRemove.get(i);
            ComponentName cn = info.componentName;
            if (cn != null) {
                removePackageSet.add(cn.getPackageName());
            }
        }

        // Loops over a copy, since matching items are removed from items inside the loop.
        ArrayList<DockBarItem> cloneDockBarItem = (ArrayList<DockBarItem>) items.clone();
        ItemDatabase database = ItemDatabase.getInstance(context);
        for (int i = 0, len = cloneDockBarItem.size(); i < len; i++) {
            DockBarItem item = cloneDockBarItem.get(i);
            if (item.getShortcutInfo() instanceof AppShortcutInfo) {
                AppShortcutInfo appInfo = (AppShortcutInfo) item.getShortcutInfo();
                if (appInfo != null && appInfo.intent != null) {
                    ComponentName cn = appInfo.intent.getComponent();
                    if (cn != null) {
                        for (Iterator it = removePackageSet.iterator(); it
                                .hasNext(); ) {
                            String removePackageName = (String) it.next();
                            if (removePackageName.equals(cn.getPackageName())) {
                                removeItem(item);
                                items.remove(item);
                                database.deleteItem(item.getShortcutInfo());
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Acts only while folderDropItem is still in items. A plain item always accepts; a container
     * decides through canAccept. A true result means the folder has already been created.
     */
    public boolean checkCreateFolderAction(Object dragInfo) {
        Log.d("DockBar", "checkCreateFolderAction in");
        boolean result = false;
        if (folderDropItem != null && indexOfItem(folderDropItem) != -1) {
            result = true;
            if (folderDropItem.getShortcutInfo() instanceof ContainerInfo) {
                result = folderDropItem.canAccept(dragInfo);
            }
            if (result)
                createFolder(folderDropItem);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Only a drag of the all-apps item asks for the drop-failure animation.
     */
    @Override
    public boolean showOnDropFailureAnimation(Object dragInfo, int[] xy) {
        boolean result = false;
        if (dragItem != null) {
            BaseItemInfo dragItemInfo = dragItem.getShortcutInfo();
            if (dragItemInfo instanceof AppShortcutInfo &&
                    ((AppShortcutInfo) dragItemInfo).intent == null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * True from onDragEnter until acceptDrop or onDrop; showFolderTarget does nothing while it is
     * false.
     */
    private boolean dragOver = false;

    /**
     * Cancelling folderTimer keeps a queued highlight from showing after it has been hidden.
     */
    void hideFolderTarget() {
        Log.d("DockBar", "hideFolderAccept ");
        if (folderTargetItem != null) {
            folderTargetItem.hideBubble();
        }

        if (folderTimer != null) {
            folderTimer.cancel();
        }
        folderDropItem = null;
        folderHighlightItem = null;
    }

    /**
     * Ignored while a move animation runs. From elsewhere, a hidden placeholder is inserted when
     * the bar has fewer than five items; on a full bar an app gets a view that is never put into
     * items, so it can only be dropped into a folder, and a folder gets nothing. From this bar,
     * the dragged item is inserted again unless its id is still in items.
     */
    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        Log.d("DockBar", (new StringBuilder()).append("onDragEnter ").append(source.getClass().getSimpleName()).append("info = ").append(dragInfo.getClass().getSimpleName()).toString());
        if (moveAnimator == null || !moveAnimator.isRunning() && !moveAnimator.isStarted()) {
            dragOver = true;
            dropIndex = -1;
            resetHover(true);
            clearFolderTarget();
            // Centre of the drag view: x minus the grab offset plus half its width.
            dragX = (x - xOffset) + dragView.getWidth() / 2;
            // initialCount lets onDragExit tell whether a placeholder was inserted (fewer than 5
            // items) or not; an outside app's view, made on a full bar too, goes in both cases.
            initialCount = items.size();
            createFolderPending = false;

            // Locked items are not added in any of these cases.
            if (!(source instanceof DockBar)) {
                if (dragInfo instanceof AppShortcutInfo) {
                    if (items.size() < 5) {
                        AppShortcutInfo curAppShortcutInfo = (AppShortcutInfo) dragInfo;
                        if (!curAppShortcutInfo.locked) {
                            insertItem(x, curAppShortcutInfo, true);
                            createFolderPending = true;
                        }
                    } else if (items.size() == 5) {
                        AppShortcutInfo curAppShortcutInfo = (AppShortcutInfo) dragInfo;
                        if (!curAppShortcutInfo.locked) {
                            // The view goes into this bar's children but not into items, and
                            // dropIndex stays -1.
                            dragItem = createItem(curAppShortcutInfo);
                            dropIndex = -1;
                            createFolderPending = true;
                        }
                    }

                } else if (dragInfo instanceof AppInfo2) {
                    if (items.size() < 5) {
                        AppInfo2 appInfo = (AppInfo2) dragInfo;
                        if (!appInfo.locked) {
                            insertItem(x, new AppShortcutInfo(appInfo), true);
                            createFolderPending = true;
                        }
                    } else if (items.size() == 5) {
                        AppInfo2 appInfo = (AppInfo2) dragInfo;
                        if (!appInfo.locked) {
                            dragItem = createItem(new AppShortcutInfo(appInfo));
                            dropIndex = -1;
                            createFolderPending = true;
                        }
                    }
                } else if (dragInfo instanceof FolderInfo) {
                    if (items.size() < 5) {
                        FolderInfo curFolderInfo = (FolderInfo) dragInfo;
                        if (!curFolderInfo.locked) {
                            insertItem(x, new ContainerInfo(curFolderInfo), true);
                            createFolderPending = true;
                        }
                    }
                } else if (dragInfo instanceof ContainerInfo) {
                    if (items.size() < 5) {
                        ContainerInfo curFolderInfo = (ContainerInfo) dragInfo;
                        if (!curFolderInfo.locked) {
                            insertItem(x, curFolderInfo, true);
                            createFolderPending = true;
                        }
                    }
                }
            } else {
                if (dragInfo instanceof AppShortcutInfo) {
                    if (items.size() < 5) {
                        AppShortcutInfo appInfo = (AppShortcutInfo) dragInfo;
                        if (appInfo.locked) {
                            return;
                        }

                        // Set to 1 when the dragged id is still in items, which holds until
                        // onDragExit removes it.
                        int i = 0;

                        Iterator<DockBarItem> iterator = items.iterator();
                        while (iterator.hasNext()) {
                            DockBarItem curItem = iterator.next();
                            if (appInfo.id == curItem.getShortcutInfo().id) {
                                i = 1;
                                break;
                            } else {
                                i = 0;
                            }
                        }
                        if (i == 0) {
                            // replacing is false, so dropIndex stays -1 for a drag that started
                            // here.
                            insertItem(x, appInfo, false);
                        }
                        // A new view from insertItem or the original one stays hidden until the
                        // drop settles.
                        dragItem.setVisibility(View.INVISIBLE);

                    }
                    ContentChangeObserver.getInstance().isObserved((AppShortcutInfo) dragInfo);
                } else if (dragInfo instanceof ContainerInfo) {
                    if (items.size() < 5) {
                        ContainerInfo infoItem = (ContainerInfo) dragInfo;
                        if (infoItem.locked) {
                            return;
                        }

                        Iterator<DockBarItem> iterator = items.iterator();

                        int i = 0;
                        while (iterator.hasNext()) {
                            DockBarItem curItem = iterator.next();
                            if (infoItem.id == curItem.getShortcutInfo().id) {
                                i = 1;
                                break;
                            } else {
                                i = 0;
                            }
                        }

                        if (i == 0) {
                            insertItem(x, infoItem, false);
                        }
                        dragItem.setVisibility(View.INVISIBLE);
                    }
                    ContentChangeObserver.getInstance().isObserved((ContainerInfo) dragInfo);
                }
            }
        }
    }

    /**
     * Registers each AppEvent item that ContentChangeObserver tracks.
     */
    public void registerAppEventItems() {
        for (int i = 0; i < items.size(); i++) {
            DockBarItem dockBarItem = items.get(i);
            BaseItemInfo baseItemInfo = dockBarItem.getShortcutInfo();
            if (baseItemInfo instanceof AppEvent) {
                ContentChangeObserver observer = ContentChangeObserver.getInstance();
                if (observer.isObserved(baseItemInfo))
                    observer.register(dockBarItem);
            }
        }
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // x becomes the drag view's centre, the same point onDragEnter and onDragExit use.
        x = x - xOffset + (dragView.getWidth() / 2);
        dragX = x;
        if (source instanceof DockBar) {
            if (dragItem != null) {
                updateDragPosition(x);
            }
        } else if (dragItem != null && createFolderPending)
            updateDragPosition(x);
    }

    /**
     * Ignored while a move animation runs. Removes the dragged view or placeholder from the
     * children and from items so the row closes the gap. The all-apps item is never removed.
     * Outside apps are checked with initialCount of 5 or fewer, covering the view made on a full
     * bar; outside folders and containers need fewer than 5, since a full bar made none for them.
     */
    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        Log.d("DockBar",
                (new StringBuilder()).append("onDragExit ").append(source.getClass().getSimpleName()).append(", dragInfo = ").append(dragInfo.getClass().getSimpleName()).toString());
        if (moveAnimator == null || !moveAnimator.isRunning() && !moveAnimator.isStarted()) {
            setDragMode(MODE_NO_DRAG);
            resetHover(true);
            dragX = (x - xOffset) + dragView.getWidth() / 2;
            if (dragInfo instanceof AppShortcutInfo) {
                if (source instanceof DockBar) {
                    if (items.size() <= 5) {
                        AppShortcutInfo appInfo = (AppShortcutInfo) dragInfo;
                        if (appInfo.locked) {
                            return;
                        }

                        if (appInfo.intent != null) {
                            removeItem(dragItem);
                            items.remove(dragItem);
                            layoutItems();
                            requestLayout();
                        }
                    }
                } else {
                    if (initialCount <= 5) {
                        AppShortcutInfo appInfo = (AppShortcutInfo) dragInfo;
                        if (appInfo.locked) {
                            return;
                        }

                        if (appInfo.intent != null) {
                            removeItem(dragItem);
                            items.remove(dragItem);
                            layoutItems();
                            requestLayout();
                        }
                    }
                }
            } else if (dragInfo instanceof AppInfo2) {
                if (source instanceof DockBar) {
                    if (items.size() <= 5) {
                        AppInfo2 appInfo = (AppInfo2) dragInfo;
                        if (appInfo.locked) {
                            return;
                        }

                        if (appInfo.intent != null) {
                            removeItem(dragItem);
                            items.remove(dragItem);
                            layoutItems();
                            requestLayout();
                        }
                    }
                } else {
                    if (initialCount <= 5) {
                        AppInfo2 appInfo = (AppInfo2) dragInfo;
                        if (appInfo.locked) {
                            return;
                        }

                        if (appInfo.intent != null) {
                            removeItem(dragItem);
                            items.remove(dragItem);
                            layoutItems();
                            requestLayout();
                        }
                    }
                }
            } else if (dragInfo instanceof FolderInfo) {
                if (source instanceof DockBar) {
                    if (items.size() <= 5) {
                        FolderInfo infoItem = (FolderInfo) dragInfo;
                        if (infoItem.locked) {
                            return;
                        }

                        removeItem(dragItem);
                        items.remove(dragItem);
                        layoutItems();
                        requestLayout();
                    }
                } else {
                    if (initialCount < 5) {
                        FolderInfo infoItem = (FolderInfo) dragInfo;
                        if (infoItem.locked) {
                            return;
                        }
                        removeItem(dragItem);
                        items.remove(dragItem);
                        layoutItems();
                        requestLayout();
                    }
                }
            } else if (dragInfo instanceof ContainerInfo) {
                if (source instanceof DockBar) {
                    if (items.size() <= 5) {
                        ContainerInfo infoItem = (ContainerInfo) dragInfo;
                        if (infoItem.locked) {
                            return;
                        }

                        removeItem(dragItem);
                        items.remove(dragItem);
                        layoutItems();
                        requestLayout();
                    }
                } else {
                    if (initialCount < 5) {
                        ContainerInfo infoItem = (ContainerInfo) dragInfo;
                        if (infoItem.locked) {
                            return;
                        }
                        removeItem(dragItem);
                        items.remove(dragItem);
                        layoutItems();
                        requestLayout();
                    }
                }
            }

            // Clears the per-drag state so the next onDragEnter starts fresh.
            createFolderPending = false;
            hoverItem = null;
            initialCount = 0;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Drags from this bar are always accepted. From elsewhere, locked items are refused. On a full
     * bar with a pending insert, an app is taken only when dropIndex is set or a folder target is
     * showing, and an AppEvent only when dropIndex is set. Without a pending insert, a full bar
     * still takes apps but refuses an AppEvent. Widgets (LauncherItem, WidgetItem) get a toast
     * and are refused.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        boolean result = false;
        Log.d("DockBar", (new StringBuilder()).append("acceptDrop ").append(source).append(", dragInfo = ").append(dragInfo.getClass().getSimpleName()).toString());
        // Clearing dragOver here stops a folder highlight from appearing once the drop is decided.
        dragOver = false;

        if (!(source instanceof DockBar)) {
            if (!(dragInfo instanceof AppShortcutInfo)) {
                if (dragInfo instanceof AppInfo2) {
                    if (((AppInfo2) dragInfo).locked) {
                        result = false;
                    } else if (items.size() == 5) {
                        if (createFolderPending) {
                            createFolderPending = false;
                            if (dropIndex != -1 || dragMode == MODE_DRAG_OVER) {
                                result = true;
                            }
                        } else
                            result = true;
                    } else {
                        result = true;
                    }
                } else if (dragInfo instanceof AppEvent) {
                    if (((BaseItem) dragInfo).locked) {
                        result = false;
                    } else if (items.size() == 5) {
                        if (createFolderPending) {
                            createFolderPending = false;
                            if (dropIndex != -1) {
                                result = true;
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        result = true;
                    }
                } else {
                    if (dragInfo instanceof LauncherItem || dragInfo instanceof WidgetItem) {
                        Toast.makeText(context, R.string.dockbar_widget_message, Toast.LENGTH_SHORT).show();
                    }
                    result = false;
                }
            } else if (((AppShortcutInfo) dragInfo).locked) {
                result = false;
            } else if (items.size() == 5) {
                if (createFolderPending) {
                    createFolderPending = false;
                    if (dropIndex != -1 || dragMode == MODE_DRAG_OVER) {
                        result = true;
                    }
                } else
                    result = true;
            } else {
                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // A null intent marks the all-apps item, which opens the all-apps view; other apps start
        // in a new task and, once started, their launch is counted in the background.
        DockBarItem clickedItem = ((DockBarItem) v);
        BaseItemInfo info = clickedItem.getShortcutInfo();
        if (info instanceof AppShortcutInfo) {
            AppShortcutInfo appInfo = (AppShortcutInfo) info;
            if (appInfo.intent == null) {
                ViewTransitionParams event = new ViewTransitionParams();
                event.fromDockBar = true;
                event.animated = true;
                viewManager.showView(R.id.all_apps_view, event);
            } else {
                boolean started = ((Launcher) context).startActivityInNewTask(appInfo.intent, null);
                if (started) {
                    preloadPackage(appInfo.intent, context);
                }
            }
        } else if (info instanceof ContainerInfo) {
            viewManager.openFolder(clickedItem, false);
        }
    }

    /**
     * Each item is placed at layoutX, or at animX while it moves, with its drawable's size plus
     * two paddings and top 0. A layoutX outside the width, such as one computed before measurement
     * when slots are 0 wide and every x is negative, makes all positions be recomputed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int measuredWidth = getMeasuredWidth();
        for (int i = 0, itemSize = items.size(); i < itemSize; i++) {
            DockBarItem item = items.get(i);

            if (item.layoutX < 0 || item.layoutX > measuredWidth)
                layoutItems();

            if (item.animating) {
                item.layout(item.animX, 0, item.animX + item.getDrawable().getIntrinsicWidth() + iconPadding * 2,
                        item.getDrawable().getIntrinsicHeight() + iconPadding * 2);
            } else {
                item.layout(item.layoutX, 0, item.layoutX + item.getDrawable().getIntrinsicWidth() + iconPadding * 2,
                        item.getDrawable().getIntrinsicHeight() + iconPadding * 2);
            }
        }
    }

    /**
     * A long press starts the drag, and a true result keeps the click from firing.
     */
    @Override
    public boolean onLongClick(View v) {
        return startDrag(v);
    }

    @Override
    public boolean isFlingToDeleteEnabled() {
        return true;
    }

    /**
     * Only a real change of mode acts. MODE_NO_DRAG clears hoverItem but keeps a scheduled move,
     * and clears the folder target; MODE_DRAG_OVER cancels a scheduled move.
     */
    void setDragMode(int itemDragMode) {
        if (itemDragMode != dragMode) {
            if (itemDragMode == MODE_NO_DRAG) {
                resetHover(false);
                clearFolderTarget();
            } else if (itemDragMode == MODE_DRAG_OVER) {
                resetHover(true);
            } else if (itemDragMode == 2) {
                clearFolderTarget();
            }

            dragMode = itemDragMode;
        }
    }

    /**
     * Replaces every item with the rows in appList. Example: rows with cellX 0, 1 and 3 give the
     * all-apps item 2, so the sorted order is row 0, row 1, all apps, row 3. A null list leaves
     * the bar empty.
     */
    public void setItems(List appList) {
        for (DockBarItem item : items) {
            ContentChangeObserver.getInstance().unregister(item);
        }
        DockBar.this.removeAllViews();
        items.clear();
        if (appList != null) {
            final AppShortcutInfo shortcutInfo = new AppShortcutInfo();
            // Must come first: it picks a free cellX before its info joins appList and sets
            // iconPadding for the createItem calls below.
            final DockBarItem dockBarItem = createAllAppsItem(shortcutInfo, appList);
            // Appends to the caller's list, so the last entry is the all-apps info and the loop
            // reuses its view.
            appList.add(shortcutInfo);

            float defaultScale = LauncherConfig.iconScale;
            if (defaultScale > 1.0F) {
                defaultScale = 1.0F;
            }
            iconWidth = (int) (shortcutInfo.icon.getWidth() * defaultScale);

            for (int i = 0; i < appList.size(); i++) {
                DockBarItem item = i == appList.size() - 1 ?
                        dockBarItem :
                        createItem((BaseItemInfo) appList.get(i));
                items.add(item);
            }

            Collections.sort(items, new DockBarItemComparator(this));
            for (DockBarItem item : items) {
                Log.d("DockBar", item.toString());
            }

            layoutItems();
            requestLayout();
        }
    }

    /**
     * Must run before any drag or click, which use viewManager; it also registers this bar as a
     * drop target.
     */
    public void setViewManager(ViewManager vm) {
        if (vm != null) {
            viewManager = vm;
            viewManager.getDragController().addDropTarget(this);
        }
    }

    @Override
    public boolean isDropEnabled() {
        // Both this bar and its parent must be visible.
        return getVisibility() == VISIBLE && ((ViewGroup) getParent()).getVisibility() == VISIBLE;
    }

    /** Layout params of the dock's items; DockBar places them itself in onLayout. */
    static class DockBarLayoutParams extends FrameLayout.LayoutParams {
        DockBarLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Runs off the main thread after a dock app was started: counts the launch on the app's record,
     * as a tap on home does, so usage sorting sees it.
     */
    static class PackageLaunchTask implements Runnable {
        private final Context context;
        private final Intent intent;

        PackageLaunchTask(DockBar bar, Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            // Takes the first app whose component equals the intent's, adds one to its launch
            // count and stores the record.
            AppsDataManager manager = AppsDataManager.getInstance(context);
            for (AppInfo2 app : manager.getApps()) {
                if (intent.getComponent().equals(app.componentName)) {
                    app.launchCount++;
                    manager.updateItemRecord(app);
                    break;
                }
            }
        }
    }

    /** Runs when the drag has hovered over another item for 300 ms: plans the shift and animates it. */
    static class MoveItemRunnable implements Runnable {
        private final DockBar bar;
        private final DockBarItem item;
        private final int hoverIndex;
        private final int origin;

        MoveItemRunnable(DockBar bar, DockBarItem item, int hoverIndex, int origin) {
            this.bar = bar;
            this.item = item;
            this.hoverIndex = hoverIndex;
            this.origin = origin;
        }

        @Override
        public void run() {
            // hoverItem is set before the move, so updateDragPosition does not schedule again for
            // the same item.
            bar.hoverItem = item;
            bar.shiftItems(origin, hoverIndex);
            bar.startMoveAnimation();
        }
    }

    /** Highlights the item at the given index as the folder target. */
    static class ShowFolderTargetRunnable implements Runnable {
        private final DockBar bar;
        private final int index;

        ShowFolderTargetRunnable(DockBar bar, int index) {
            this.bar = bar;
            this.index = index;
        }

        @Override
        public void run() {
            bar.showFolderTarget(index);
        }
    }

    /** Slides each moved item from layoutX to targetX as the animation goes from 0 to 1. */
    static class MoveAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final DockBar bar;

        MoveAnimationUpdateListener(DockBar bar) {
            this.bar = bar;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Example: layoutX 216, targetX 0 and fraction 0.5 give animX 108; requestLayout then
            // lets onLayout place items at animX.
            float fraction = (Float) animation.getAnimatedValue();
            for (Object o : bar.movedItems) {
                DockBarItem item = (DockBarItem) o;
                item.animX = item.layoutX + (int) ((item.targetX - item.layoutX) * fraction);
            }
            bar.requestLayout();
        }
    }

    /** Commits the planned move when the animation ends or is cancelled. */
    static class MoveAnimationListener extends AnimatorListenerAdapter {
        private final DockBar bar;

        MoveAnimationListener(DockBar bar) {
            this.bar = bar;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bar.finishMove();
        }
    }

    /** Orders the dock's items by their slot, the cellX of their info. */
    static class DockBarItemComparator implements Comparator<DockBarItem> {
        DockBarItemComparator(DockBar bar) {
        }

        @Override
        public int compare(DockBarItem a, DockBarItem b) {
            // Subtraction gives the order for small slot numbers; Collections.sort is stable, so
            // items with equal cellX keep their order.
            return a.getShortcutInfo().cellX - b.getShortcutInfo().cellX;
        }
    }
}
