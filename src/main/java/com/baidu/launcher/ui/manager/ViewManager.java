/*
 * Builds the drag controller, the widget host and the wiring between views from the Launcher's
 * layout. It then routes key, menu and drag events to the one shown view. showView finds a view by
 * id, closes any open folder, hides the old view and shows the new one. At most one folder panel
 * sits in the drag layer, and every switch or open closes the old panel first. Drops on the delete
 * zone come back through removeDroppedItem, which dispatches on the type of the dragged info.
 */
package com.baidu.launcher.ui.manager;

import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.ItemInfo;
import com.baidu.launcher.ui.applistview.AppListView;
import com.baidu.launcher.ui.dragdrop.DeleteZone;
import com.baidu.launcher.ui.dragdrop.DragController;
import com.baidu.launcher.ui.dragdrop.DragLayer;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.dragdrop.DropTarget;
import com.baidu.launcher.ui.editview.EditView;
import com.baidu.launcher.ui.folder.Folder;
import com.baidu.launcher.ui.folder.FolderItemCallback;
import com.baidu.launcher.ui.homeview.CellLayout;
import com.baidu.launcher.ui.homeview.HomeView;
import com.baidu.launcher.ui.homeview.Workspace;
import com.baidu.launcher.ui.preview.Preview;
import com.baidu.launcher.ui.preview.PreviewItemTag;
import com.baidu.launcher.ui.widget.baidu.switchtool.SwitchExtLayer;
import com.baidu.launcher.ui.widget.host.LauncherAppWidgetHost;

import java.util.ArrayList;

/**
 * Switches the Launcher's layout between its views (home, all apps, edit view, preview), one
 * shown at a time, and hands them the keys, the menu and the drag and page events. It owns the
 * drag controller and the app widget host, and the views reach each other through it.
 */
public class ViewManager implements DragController.DragListener {
    private final Launcher launcher;
    private final DragLayer dragLayer;
    private final DragController dragController;
    private final LauncherAppWidgetHost appWidgetHost;
    /**
     * Built during field initialization, before the constructor body runs; until that body ends,
     * the getters that ScreenHelper uses still return null.
     */
    private final ScreenHelper screenHelper = new ScreenHelper(this);
    private final HomeView homeView;
    private final Workspace workspace;
    private final EditView editView;
    private final Preview preview;
    private final AppListView appListView;
    /**
     * Views in registration order: home always comes first, and the others only when the layout
     * has them.
     */
    private final ArrayList<ManagedView> views = new ArrayList<ManagedView>();
    /**
     * The shown view; it starts as home and is never null after construction.
     */
    private ManagedView current;
    /**
     * The folder panel in the drag layer, or null when none is open.
     */
    private Folder openFolder;

    /** Takes the views from the launcher's layout, which must be set. */
    public ViewManager(Launcher launcher) {
        this.launcher = launcher;
        dragLayer = (DragLayer) launcher.findViewById(R.id.drag_layer);
        dragController = new DragController(dragLayer);
        dragController.addDragListener(this);
        appWidgetHost = new LauncherAppWidgetHost(launcher, 1024);
        homeView = (HomeView) launcher.findViewById(R.id.home);
        workspace = (Workspace) homeView.findViewById(R.id.workspace);
        appListView = (AppListView) launcher.findViewById(R.id.all_apps_view);
        editView = (EditView) launcher.findViewById(R.id.edit_view);
        preview = (Preview) launcher.findViewById(R.id.preview);
        homeView.setViewManager(this);
        views.add(homeView);
        // The app list, edit view and preview may be missing from the layout; a missing view is
        // not registered, so showView cannot reach it and it gets no events.
        if (appListView != null) {
            appListView.setLauncher(launcher);
            appListView.setViewManager(this);
            views.add(appListView);
        }
        if (editView != null) {
            editView.setViewManager(this);
            views.add(editView);
        }
        if (preview != null) {
            preview.setViewManager(this);
            views.add(preview);
        }
        // Registered after the views' targets (the screen manager's covers the screen), so it is
        // looked up before them.
        ((DeleteZone) launcher.findViewById(R.id.delete_zone)).setViewManager(this);
        // Home starts as shown without getting onShow; the first showView to another id calls
        // onHide on it.
        current = homeView;
    }

    /**
     * Hides the view shown now and shows the one with the given id; the params say whether to
     * animate and what data the shown view gets.
     */
    public void showView(int id, ViewTransitionParams params) {
        ManagedView target = null;
        // The loop does not stop at a match, so if two views share an id, the one registered last
        // wins.
        for (ManagedView v : views) {
            if (v.getID() == id) {
                target = v;
            }
        }
        // An unknown id returns here, leaving the shown view and any open folder untouched.
        if (target == null) {
            return;
        }
        boolean animated = params != null && params.animated;
        Object data = params == null ? null : params.data;
        // The folder closes even when the target is already the shown view.
        closeFolder();
        // Showing the current view again skips onHide but still calls onShow with the new data.
        if (current != target) {
            current.onHide(animated, data);
        }
        current = target;
        if (target == editView) {
            // Only onEditViewHidden turns workspace touches back on; this method never does.
            workspace.touchEnabled = false;
        }
        target.onShow(animated, data);
    }

    /** The edit view has closed: the workspace takes touches again. */
    public void onEditViewHidden() {
        workspace.touchEnabled = true;
    }

    /** The back key: the switch bar's open layer or an open folder closes, else the shown view decides. */
    public void onBackPressed() {
        SwitchExtLayer switchLayer = (SwitchExtLayer) launcher.findViewById(R.id.switch_ext_layer);
        // One action per press. For example, with both the layer and a folder open, the first
        // press collapses the layer and the second press closes the folder.
        if (switchLayer.isLayerVisible()) {
            switchLayer.collapse();
        } else if (!closeFolder()) {
            current.onBack();
        }
    }

    /** The home key: the app list closes, the other views decide. */
    public void onHomePressed() {
        closeFolder();
        // From the app list, home is shown animated through showView, so the app list gets
        // onHide(true, null).
        if (current == appListView) {
            ViewTransitionParams params = new ViewTransitionParams();
            params.animated = true;
            showView(R.id.home, params);
        } else {
            current.onHomePressed(true);
        }
    }

    /** The menu of the shown view, its entries wired to listener; null for none. */
    public View createMenuView(View.OnClickListener listener) {
        return current.createMenuView(listener);
    }

    public void onMenuItemClick(View item) {
        // Goes only to the shown view, whose menu createMenuView produced.
        current.onMenuItemClick(item);
    }

    /** Every view hears that the workspace settled on another page. */
    public void onWorkspaceChanged(int screen) {
        // Unlike key and drag events, this reaches every registered view, shown or not.
        for (ManagedView v : views) {
            v.onWorkspaceChanged(screen);
        }
    }

    @Override
    public void onDragStart(View v, DragSource source, Object info, int dragAction,
            boolean deletable) {
        // Source, info, action and the deletable flag are not passed on; the view learns only that
        // a drag started.
        current.onDragStart();
    }

    @Override
    public void onDragEnd() {
        current.onDragEnd();
    }

    /** Opens the folder panel of a folder icon (home, dock or app list) over the views. */
    public void openFolder(FolderItemCallback icon, boolean animate) {
        // Any panel already open is closed, and its title committed, before the new one is
        // inflated.
        closeFolder();
        // Inflating against dragLayer with attachToRoot false gives the panel the drag layer's
        // layout params; addView below attaches it.
        openFolder = (Folder) LayoutInflater.from(launcher).inflate(R.layout.user_folder,
                dragLayer, false);
        openFolder.setDragController(dragController);
        // The icon must be a View whose tag is an AppEvent, or these casts throw.
        openFolder.bind(icon, (AppEvent) ((View) icon).getTag());
        dragLayer.addView(openFolder);
    }

    /**
     * Returns whether a panel was open, so onBackPressed knows the key was used.
     */
    private boolean closeFolder() {
        if (openFolder == null) {
            return false;
        }
        openFolder.commitTitle(true);
        openFolder.releaseBinding();
        dragLayer.removeView(openFolder);
        // Cleared so later calls return false until another folder opens.
        openFolder = null;
        return true;
    }

    /** A new app list folder goes to the app list. */
    public void addFolder(FolderInfo info) {
        // Goes straight to the app list's onAppEvent with no intent, whichever view is shown.
        appListView.onAppEvent(info, null);
    }

    /**
     * An item dropped on the delete zone: a screen of the preview is removed (after asking, when
     * it holds items), an item of the app list goes (apps are uninstalled), a home or dock item is deleted.
     */
    public void removeDroppedItem(DragSource source, View view, Object info) {
        // The checks run in this order and the first match wins, so an info of several of these
        // types takes the earliest branch.
        if (info instanceof PreviewItemTag) {
            PreviewItemTag tag = (PreviewItemTag) info;
            // The page is looked up by the index it had when the drag began; getChildAt gives null
            // for an index out of range.
            CellLayout page = (CellLayout) workspace.getChildAt(tag.originalIndex);
            if (page != null && page.getChildCount() > 0) {
                // A page holding items is not removed here; the preview's dialog takes over.
                preview.showDeleteDialog(tag);
            } else {
                // An empty page goes at once, and the preview is rebuilt from the workspace so its
                // cells match the new page count.
                workspace.removeScreen(tag.originalIndex);
                preview.bindWorkspace(workspace);
            }
        } else if (info instanceof ItemInfo) {
            appListView.onItemRemoved(source, view, (ItemInfo) info);
        } else if (info instanceof BaseItemInfo) {
            homeView.removeDroppedItem(source, view, (BaseItemInfo) info);
        }
    }

    /** The home page and the last page stay. */
    public boolean canRemoveScreen(int screen) {
        // Example: with homeScreen 0 and three pages, screen 2 may go and screen 0 never may; with
        // one page left, no page may go.
        return screen != LauncherConfig.homeScreen && workspace.getChildCount() > 1;
    }

    public void startForResult(Intent intent, int requestCode) {
        launcher.startActivityForResultSafely(intent, requestCode);
    }

    /** Height of the status bar above the launcher's window content. */
    public int getStatusBarHeight() {
        Rect frame = new Rect();
        // The visible frame starts just below the status bar, so its top edge equals the bar's
        // height in pixels.
        launcher.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /** Space between the edit view's bottom and the bottom of the drag layer. */
    public int getBottomOffset() {
        // Example: a drag layer 1280 pixels tall with the edit view's bottom at 1000 gives 280.
        return dragLayer.getHeight() - editView.getBottom();
    }

    public DragController getDragController() {
        return dragController;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    public ScreenHelper getScreenHelper() {
        return screenHelper;
    }

    public HomeView getHomeView() {
        return homeView;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public EditView getEditView() {
        return editView;
    }

    /** The delete zone: while the app list drags, its grid goes in the drop targets just under it. */
    public DropTarget getAppsTarget() {
        // Looked up on every call; it is the same delete zone that got setViewManager in the
        // constructor.
        return (DropTarget) launcher.findViewById(R.id.delete_zone);
    }
}
