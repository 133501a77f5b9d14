/*
 * Hosts the home screen: a paged workspace of CellLayout pages plus a dock bar, filled with
 * shortcut, folder and widget views whose tags are the item objects that the item database stores.
 * Loading is asynchronous: attaching, a theme change or reloadHome clears dataLoaded, sets loading
 * and runs preloadHomeData on the background executor, then posts back to the UI thread, where
 * bindItems splits the rows between workspace, dock and widgets. While that preload runs,
 * onHomeDataChanged drops every update. Widgets placed by the user go through pendingInfo and
 * pendingCell, filled by setPendingInfo or setPendingInfoAt and consumed by addWidgetFromIntent,
 * with findFreeCell choosing a page when no cell is given. Clicks launch or open items by their
 * tag, long presses start drags or open the edit view, and setViewManager must run after inflation
 * because most paths go through viewManager.
 */
package com.baidu.launcher.ui.homeview;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.app.LauncherPreference;
import com.baidu.launcher.app.OnLauncherListener;
import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.config.ContentChangeObserver;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.data.AppsDataListener;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.OnDataListener;
import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.ContainerInfo;
import com.baidu.launcher.data.model.DropInfo;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.data.model.WidgetInfo;
import com.baidu.launcher.data.model.WidgetItem;
import com.baidu.launcher.thememanager.ui.BaiduThemeActivity;
import com.baidu.launcher.thememanager.ui.BaiduWallpaperActivity;
import com.baidu.launcher.thememanager.util.DeviceUtils;
import com.baidu.launcher.ui.manager.ManagedView;
import com.baidu.launcher.ui.manager.ViewManager;
import com.baidu.launcher.ui.manager.ViewTransitionParams;
import com.baidu.launcher.ui.common.AlphaDrawable;
import com.baidu.launcher.ui.common.BubbleTextView;
import com.baidu.launcher.ui.dragdrop.DragController;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.editview.EditView;
import com.baidu.launcher.ui.folder.Folder;
import com.baidu.launcher.ui.folder.FolderIcon;
import com.baidu.launcher.ui.folder.FolderItemCallback;
import com.baidu.launcher.ui.folder.UserFolder;
import com.baidu.launcher.ui.widget.appwidget.WidgetContentView;
import com.baidu.launcher.ui.widget.appwidget.WidgetSizeUtil;
import com.baidu.launcher.ui.widget.baidu.BaiduWidgetView;
import com.baidu.launcher.ui.widget.baidu.quicklauncher.QuickLauncherManager;
import com.baidu.launcher.update.UpdateManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class HomeView extends FrameLayout implements OnClickListener,
        OnLongClickListener, OnLauncherListener, OnDataListener,
        AppsDataListener, ManagedView {
    /**
     * Looked up in onFinishInflate, so it is null before inflation finishes; onResume and onPause
     * guard against that.
     */
    Workspace workspace;
    /**
     * Set in onFinishInflate; setViewManager passes the view manager on to it, so inflation must
     * come first.
     */
    public DockBar dockBar;

    /**
     * Widget chosen for placement and still waiting to be put on a page; addWidgetFromIntent
     * consumes it and sets it back to null on every path.
     */
    private WidgetInfo pendingInfo;
    /**
     * When not null, the target as {-1, screen, cellX, cellY}; slot 0 is never read here. Null
     * tells addWidgetFromIntent to search for a free cell itself.
     */
    private int[] pendingCell = new int[4]; // -1, screen, cellX, cellY
    /**
     * Scratch cell that findCellForSpan fills inside placeItem; it is shared, so its contents only
     * matter until the next placeItem call.
     */
    private int[] tempCell = new int[2];

    /**
     * Supplied by setViewManager; the edit view, drag controller, app widget host and activity
     * starts for results are all reached through it.
     */
    ViewManager viewManager;

    /**
     * Together with loading, gates onHomeDataChanged: updates are applied only when dataLoaded is
     * true and loading is false, that is, after a preload has been posted back.
     */
    boolean dataLoaded = false;

    boolean loading = false;

    boolean attached = false;

    /**
     * Becomes true on the first bindItems call, so stored widgets are built only once even though
     * later binds pass the same rows again.
     */
    private boolean widgetsBound = false;

    public HomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeView(Context context) {
        super(context);
    }

    // Searches the screens alternately right and left of the given one.
    private int findFreeCell(int screen, int[] xy, int[] spans) {
        // Returns the page index and leaves the free cell in xy, or returns -1. Worked case with
        // screenCount 5 and start page 2: each miss moves alternately right then left by a growing
        // step, so pages 2, 3, 1, 4, 0, 5 are tried. Step -1 then sets isNewScreen and step 6 sets
        // reverseScreen, which ends the loop. If no page had room and screenCount is below 9, a
        // page is appended and its cell (0, 0) is used.
        CellLayout cells = null;
        boolean found = false;
        boolean reverseScreen = false;
        boolean isNewScreen = false;

        // tryDelta grows on every second miss, and sides flips on every miss, so the offsets run
        // +1, -1, +2, -2 and so on.
        int tryDelta = 0;
        int sides = -1;
        int tryTime = 0;
        int tryScreen = screen;
        // The loop runs until a cell is found, or until steps have gone past both the right end
        // (reverseScreen) and the left end (isNewScreen).
        while (!found && (!reverseScreen || !isNewScreen)) {
            // When tryScreen is out of range, cells is not reassigned, so it still refers to the
            // last valid page tried.
            if (isValidScreen(tryScreen)) {
                cells = (CellLayout) viewManager.getWorkspace().getChildAt(tryScreen);
            }
            if (cells != null && cells.findCellForSpan(xy, spans[0], spans[1])) {
                found = true;
            } else {
                if (tryTime % 2 == 0) {
                    tryDelta++;
                }
                sides = -sides;
                int offset = tryDelta * sides;
                // An in-range offset is always taken first. An out-of-range positive offset is
                // always above getVisibleCount() - 3, because that value is at most screenCount -
                // 2, so it marks the right edge. A negative offset marks the left edge.
                if (isValidScreen(screen + offset)) {
                    tryScreen = screen + offset;
                } else if (screen + offset > getVisibleCount() - 3) {
                    reverseScreen = true;
                    tryScreen = screen + offset;
                } else if (screen + offset < 0) {
                    isNewScreen = true;
                    tryScreen = screen + offset;
                }
            }
            tryTime++;
        }

        // The new page's index is taken from screenCount as read before addNewScreen is called.
        // The cell is fixed at (0, 0) rather than found by a search.
        if (!found && LauncherConfig.screenCount < 9) {
            tryScreen = LauncherConfig.screenCount;
            cells = viewManager.getWorkspace().addNewScreen();
            xy[0] = 0;
            xy[1] = 0;
            found = true;
        }

        if (!found || cells == null) {
            return -1;
        }

        return tryScreen;
    }

    /**
     * Counts this view's own children, not the workspace pages, limited to screenCount + 1 and
     * raised to at least 3. For example, screenCount 5 and 2 children give min(6, 2) = 2, raised
     * to 3.
     */
    private int getVisibleCount() {
        int count = Math.min(LauncherConfig.screenCount + 1, getChildCount());
        return count >= 3 ? count : 3;
    }

    /**
     * Fades the view from opaque to transparent over 250 ms with a decelerating curve. The
     * listener hides the view only when the animation ends, so it stays laid out and touchable
     * while fading.
     */
    private void fadeOut(final View view) {
        DebugLog.trace();
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        set.addAnimation(alpha);
        set.setDuration(250);
        set.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * No end action is attached; onShow sets the view VISIBLE itself.
     */
    private void fadeIn(View view) {
        DebugLog.trace();
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        set.addAnimation(alpha);
        set.setDuration(250);
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Inflates the home menu with no parent and routes all eight wired buttons to the one listener
     * given. The update and desktop buttons get a different top icon depending on the hasNewUpdate
     * and desktopUpdateHint flags.
     */
    @Override
    public View createMenuView(OnClickListener onclick) {
        LayoutInflater inflater = LayoutInflater.from(
                getContext());
        View menuView = inflater.inflate(R.layout.launcher_menu_home,
                null);

        menuView.findViewById(R.id.menu_add).setOnClickListener(onclick);
        menuView.findViewById(R.id.menu_screen).setOnClickListener(onclick);
        menuView.findViewById(R.id.menu_desktop).setOnClickListener(
                onclick);
        menuView.findViewById(R.id.menu_settings).setOnClickListener(onclick);
        menuView.findViewById(R.id.menu_theme).setOnClickListener(onclick);
        menuView.findViewById(R.id.menu_wallpaper).setOnClickListener(onclick);
        menuView.findViewById(R.id.menu_update).setOnClickListener(onclick);
        menuView.findViewById(R.id.menu_share).setOnClickListener(onclick);

        TextView share = (TextView) menuView.findViewById(R.id.menu_share);
        // 更新按钮处理
        TextView tvUpdate = (TextView) menuView.findViewById(R.id.menu_update);
        if (LauncherConfig.hasNewUpdate) {
            tvUpdate.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_menu_update_new, 0, 0);
        } else {
            tvUpdate.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_menu_update, 0, 0);
        }
        // 桌面设置按钮处理
        TextView tvDesktop = (TextView) menuView.findViewById(R.id.menu_desktop);
        if (LauncherConfig.desktopUpdateHint) {
            tvDesktop.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_menu_desktop_update, 0, 0);
        } else {
            tvDesktop.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_menu_desktop, 0, 0);
        }
        return menuView;
    }

    /**
     * Uses the page currently shown as the parent for inflation, so the icon gets that page's
     * layout params; the caller still places it with addInScreen.
     */
    public View createFolderView(ContainerInfo info) {
        DebugLog.trace();
        return FolderIcon.create(R.layout.folder_icon, getContext(),
                (ViewGroup) workspace.getChildAt(workspace.getCurrentScreen()),
                info);
    }

    /**
     * Wraps createAppView with the application layout and the current page as root. It adds the
     * shadow background only when the iconShadow setting is on.
     */
    public View createBubbleView(AppShortcutInfo app) {
        DebugLog.trace();
        BubbleTextView view = (BubbleTextView) createAppView(R.layout.application,
                (ViewGroup) workspace.getChildAt(workspace.getCurrentScreen()),
                app);
        if (LauncherConfig.iconShadow) {
            view.setBackgroundResource(R.drawable.shadow);
        }
        return view;
    }

    /**
     * Inflates against root without attaching, so the caller decides where the view goes.
     */
    public View createAppView(int resid, ViewGroup root, AppShortcutInfo info) {
        DebugLog.trace();
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(
                resid, root, false);

        // The icon is drawn through an AlphaDrawable at the configured iconAlpha, so a change to
        // that setting shows only on views created afterwards.
        AlphaDrawable drawable = new AlphaDrawable(info.getIcon(getContext()),
                LauncherConfig.iconAlpha);
        view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
                null);
        view.setText(info.title);
        // The tag is what onClick, onItemsRemoved, updateItems and getHomeShortcutAndFolderInfos
        // later read back, so every home view must carry its item here.
        view.setTag(info);

        // Views for observed items are registered here and unregistered in removeDroppedItem.
        // Skipping either side would leave the observer out of step with the views on screen.
        ContentChangeObserver observer = ContentChangeObserver.getInstance();
        if (observer.isObserved(info)) {
            observer.register(view);
        }
        return view;
    }

    /**
     * Refreshes the dock background from the current theme, then rebuilds the home data with the
     * same background preload as reloadHome.
     */
    @Override
    public void onThemeChanged() {
        DebugLog.trace();
        // 重刷之后把标志位置回默认值
        LauncherApplication.themeChanged = false;
        Drawable newDrawable = DeviceUtils.getThemeDrawable(
                mContext.getApplicationContext(),
                R.drawable.dock_bg);
        if (dockBar != null) {
            dockBar.setBackgroundDrawable(newDrawable);
        }
        // Closing the gate first makes onHomeDataChanged ignore any update that arrives before the
        // fresh preload is bound.
        dataLoaded = false;
        loading = true;
        Runnable addHomeData = new Runnable() {

            @Override
            public void run() {
                // Runs on the background executor; the result is handed back with post so that the
                // flags and all view changes happen on the UI thread.
                final ArrayList items = AppsDataManager.getInstance(getContext())
                        .preloadHomeData();
                post(new Runnable() {

                    @Override
                    public void run() {
                        dataLoaded = true;
                        loading = false;
                        if (items != null) {
                            onHomeDataChanged(items, 1);
                        }
                    }
                });
            }
        };

        // The preload is queued on the background executor, and this method returns before any
        // data is bound.
        LauncherApplication.backgroundExecutor.submit(addHomeData);
    }

    @Override
    public void onPageChanged(int screen) {
        DebugLog.trace();
    }

    /**
     * Goes through two posts, workspace.post and then the post inside addItems, so the widgets are
     * added on the UI thread after the messages already queued.
     */
    @Override
    public void onItemsAdded(final ArrayList items, int category) {
        DebugLog.trace();
        workspace.post(new Runnable() {
            public void run() {
                addItems(items);
            }
        });
    }

    /**
     * Lets the workspace leave its loading state; bindItems calls this after dock and widget items
     * have been handed out.
     */
    @Override
    public void onLoadDone() {
        workspace.finishLoading();
    }

    /**
     * Removed apps: their shortcuts leave the dock, the pages and the folders, in views and rows.
     * Called on the data manager's thread.
     */
    @Override
    public void onItemsRemoved(final ArrayList items, int category) {
        // Example: if a removed app's package is in packages, a shortcut to it on page 2 is
        // removed, and so is a copy inside a folder on page 0, where the folder's icon is then
        // redrawn.
        post(new Runnable() {

            @Override
            public void run() {
                // removeApps runs before the dock's item list is copied into views below.
                dockBar.removeApps(items);
                HashSet<String> packages = new HashSet<String>();
                for (Object app : items) {
                    packages.add(((AppInfo2) app).packageName);
                }
                // All candidate views are collected before any removal. removeDroppedItem detaches
                // views from their parents, which would otherwise shift the child indices during
                // the loop.
                ArrayList<View> views = new ArrayList<View>(dockBar.items);
                for (int screen = 0; screen < workspace.getChildCount(); screen++) {
                    ViewGroup page = (ViewGroup) workspace.getChildAt(screen);
                    for (int i = 0; i < page.getChildCount(); i++) {
                        views.add(page.getChildAt(i));
                    }
                }
                ItemDatabase db = ItemDatabase.getInstance(getContext());
                for (View view : views) {
                    Object tag = view.getTag();
                    // A null source means removeDroppedItem skips the folder-contents step; it
                    // only deletes the database row, unregisters the view and detaches it.
                    if (tag instanceof AppShortcutInfo && isOfPackages((AppShortcutInfo) tag, packages)) {
                        removeDroppedItem(null, view, (BaseItemInfo) tag);
                    } else if (tag instanceof ContainerInfo) {
                        ContainerInfo folder = (ContainerInfo) tag;
                        // Walks a copy of the contents because folder.remove changes the list
                        // being iterated.
                        for (AppShortcutInfo app : new ArrayList<AppShortcutInfo>(folder.getContents())) {
                            if (isOfPackages(app, packages)) {
                                folder.remove(app);
                                db.deleteItem(app);
                            }
                        }
                        ((FolderItemCallback) view).refreshIcon();
                    }
                }
            }
        });
    }

    /**
     * A shortcut whose intent or component is null never matches, so onItemsRemoved keeps it.
     */
    private static boolean isOfPackages(AppShortcutInfo app, HashSet<String> packages) {
        return app.intent != null && app.intent.getComponent() != null
                && packages.contains(app.intent.getComponent().getPackageName());
    }

    /** The data manager reports each package change here; category 1 is apps removed. */
    @Override
    public void onItemsChanged(ArrayList items, int category) {
        DebugLog.trace();
        if (category == 1) {
            onItemsRemoved(items, category);
        }
    }

    /**
     * For each shortcut aimed at this component, on any page or inside any folder, it sets
     * launchCount to 1 and status to 4, then writes both the status and the full row. A null
     * component returns at once. The context must be the Launcher activity because of the cast.
     */
    public void updateComponentShortcuts(ComponentName component) {
        if (component == null) {
            return;
        }
        Context context = mContext;
        ItemDatabase db = ItemDatabase.getInstance(context);
        // Reaches the home view through the activity's workspace manager and collects only
        // shortcuts and folders, so dock items and widgets are not touched.
        List items = ((Launcher) context).getWorkspaceManager()
                .getHomeView().getHomeShortcutAndFolderInfos();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            BaseItemInfo object = (BaseItemInfo) iterator.next();
            if ((object instanceof AppShortcutInfo)) {
                AppShortcutInfo info = (AppShortcutInfo) object;
                if ((info.intent != null)
                        && (info.intent.getComponent() != null)
                        && (info.intent.getComponent().equals(component))) {
                    object.launchCount = 1;
                    object.status = 4;
                    db.updateStatus(object, 4);
                    db.updateItem(object);
                }
            } else if ((object instanceof ContainerInfo)) {
                // A folder's contents are checked one level deep; each entry is taken to be an
                // AppShortcutInfo.
                Iterator iter = ((AppEvent) object).getContents()
                        .iterator();
                while (iter.hasNext()) {
                    AppShortcutInfo info = (AppShortcutInfo) iter.next();
                    if ((info.intent != null)
                            && (info.intent.getComponent() != null)
                            && (info.intent.getComponent().equals(component))) {
                        info.launchCount = 1;
                        info.status = 4;
                        db.updateStatus(info, 4);
                        db.updateItem(info);
                    }
                }
            }
        }
    }

    /**
     * Hands the intent straight to the edit view, which decides where the dropped item lands.
     */
    public void handleIntent(Intent intent) {
        DebugLog.trace();
        viewManager.getEditView().dropIntent(
                intent);
    }

    /**
     * Asks the chosen activity to build a shortcut with request code 1. Unlike addShortcutAt, it
     * leaves pendingCell as it is.
     */
    public void addShortcut(ResolveInfo resolveInfo) {
        Intent intent = new Intent("android.intent.action.CREATE_SHORTCUT");
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name));
        viewManager.startForResult(intent, 1);
    }

    /**
     * Stores the target cell in pendingCell before starting the same CREATE_SHORTCUT request with
     * code 1, so the target is already set when the result comes back.
     */
    public void addShortcutAt(ResolveInfo resolveInfo, int targetScreen,
            int cellX, int cellY) {
        DebugLog.trace();
        pendingCell = new int[] {
                -1, targetScreen, cellX, cellY
        };

        Intent intent = new Intent("android.intent.action.CREATE_SHORTCUT");
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name));
        viewManager.startForResult(intent, 1);
    }

    /**
     * Folder items are wrapped in a new ContainerInfo; other base items are used as the container
     * directly. Either way a folder row is written under container -100, the container used for
     * workspace rows, and a 1 by 1 folder icon is added at the given cell.
     */
    public void addItemAt(AppEvent item, int targetScreen, int cellX, int cellY) {
        DebugLog.trace();
        if (item instanceof FolderInfo) {
            ContainerInfo container = new ContainerInfo((FolderInfo) item);
            ItemDatabase.getInstance(getContext()).addFolder(
                    container, -100L, targetScreen, cellX,
                    cellY);
            workspace.addInScreen(createFolderView(container), targetScreen,
                    cellX, cellY, 1, 1);
        } else if (item instanceof BaseItemInfo) {
            ContainerInfo container = (ContainerInfo) item;
            ItemDatabase.getInstance(getContext()).addFolder(
                    container, -100L, targetScreen, cellX,
                    cellY);
            workspace.addInScreen(
                    createFolderView((ContainerInfo) item),
                    targetScreen, cellX, cellY, 1, 1);
        }
    }

    /**
     * Only the database position is chosen here, by placeItem on the UI thread; the intent is not
     * used.
     */
    @Override
    public void onAppEvent(final AppEvent item, Intent intent) {
        DebugLog.trace();

        post(new Runnable() {

            @Override
            public void run() {
                if (item instanceof BaseItemInfo) {
                    placeItem((BaseItemInfo) item);
                }

            }
        });
    }

    /**
     * Moves the edit view's preview to the last page, index screenCount - 1; the package name and
     * flags are not used.
     */
    @Override
    public void onItemAddedByName(String packageName, int flags) {
        post(new Runnable() {

            @Override
            public void run() {
                viewManager.getEditView().setPreviewPage(LauncherConfig.screenCount - 1);
            }
        });
    }

    /**
     * Writes a new shortcut row under container -100 and shows its icon at the given 1 by 1 cell,
     * using the current page's layout params from createBubbleView.
     */
    public void addAppInfoAt(AppInfo2 info, int targetScreen, int cellX,
            int cellY) {
        DebugLog.trace();
        AppShortcutInfo item = new AppShortcutInfo(info);
        ItemDatabase.getInstance(getContext()).addItem(
                item, -100L, targetScreen, cellX, cellY,
                false);
        workspace.addInScreen(createBubbleView(item), targetScreen,
                cellX, cellY, 1, 1);
    }

    /**
     * Clearing pendingCell makes addWidgetFromIntent search for a free cell. With no configuration
     * activity the widget is placed right away with null data. Otherwise the configuration
     * activity is started with request code 6, and pendingInfo stays set until the result is
     * handled.
     */
    public void setPendingInfo(WidgetInfo info) {
        DebugLog.trace();
        if (info != null) {
            pendingInfo = info;
            pendingCell = null;
            if (info.configActivity == null) {
                addWidgetFromIntent(null);
            } else {
                Intent intent = new Intent();
                intent.setComponent(info.configActivity);
                viewManager.startForResult(intent, 6);
            }
        }
    }

    /**
     * Same as setPendingInfo, but the cell is fixed, so addWidgetFromIntent places the widget
     * there without searching and without moving the preview afterwards.
     */
    public void setPendingInfoAt(WidgetInfo info, int targetScreen, int cellX,
            int cellY) {
        DebugLog.trace();
        if (info != null) {
            pendingCell = new int[] {
                    -1, targetScreen, cellX, cellY
            };

            pendingInfo = info;
            if (info.configActivity == null) {
                addWidgetFromIntent(null);
            } else {
                Intent intent = new Intent();
                intent.setComponent(info.configActivity);
                viewManager.startForResult(intent, 6);
            }
        }
    }

    /**
     * Runs in three stages: resolve the widget from data when nothing is pending, find a cell when
     * none was given, then place. The search starts from the edit view's current page. findCell
     * and newscreen record that a search happened, and only then is the preview moved to the
     * chosen page.
     */
    public void addWidgetFromIntent(Intent data) {
        boolean findCell = false;
        boolean newscreen = false;
        int screen = viewManager.getEditView().getCurrentPage();
        final int fromScreen = screen;
        // With no pending widget, the widget is looked up by the integer id extra in data; only
        // ids above 0 are tried, and the cached entry is keyed by that id.
        if (pendingInfo == null) {
            pendingCell = null;
            int id = data.getIntExtra("baidu_widget_id", -1);
            if (id > 0) {
                pendingInfo = AppsDataManager.getInstance(getContext())
                        .getCachedItemByType(id);
                if (pendingInfo != null) {
                    int[] spans = new int[] {
                            pendingInfo.spanX, pendingInfo.spanY
                    };
                    int[] cell = new int[2];
                    if ((screen = findFreeCell(screen, cell, spans)) == -1) {
                        Toast.makeText(mContext.getApplicationContext(),
                                R.string.screen_is_full, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        pendingCell = new int[] {
                                -1, screen, cell[0], cell[1]
                        };

                        findCell = true;
                    }
                }
            }
        }

        // Reached from setPendingInfo, where pendingInfo is set but pendingCell was cleared.
        if (pendingCell == null && pendingInfo != null) {
            int[] spans = new int[] {
                    pendingInfo.spanX, pendingInfo.spanY
            };
            int[] cell = new int[2];
            if ((screen = findFreeCell(screen, cell, spans)) == -1) {
                Toast.makeText(mContext.getApplicationContext(),
                        R.string.screen_is_full, Toast.LENGTH_LONG).show();
            } else {
                newscreen = true;
                pendingCell = new int[] {
                        -1, screen, cell[0], cell[1]
                };
            }
        }
        // If either stage above failed, no row or view is created, and the pending state is still
        // cleared below.
        if (pendingInfo != null && pendingCell != null) {
            try {
                boolean defaultWidget = false;
                // The page differs from the starting page only after a search, so a fixed cell
                // from setPendingInfoAt never shows this notice.
                if (screen != fromScreen) {
                    Toast.makeText(getContext().getApplicationContext(),
                            R.string.screen_full, Toast.LENGTH_LONG).show();
                }
                BaiduWidgetView layer = new BaiduWidgetView(getContext());
                LauncherItem item = new LauncherItem(pendingInfo.type);
                // Use the default layout when the required activity is not installed.
                ComponentName component = pendingInfo.requiredActivity;
                // With no required activity, defaultWidget stays false and the normal layout is
                // used.
                if (component != null) {
                    try {
                        getContext().getPackageManager()
                                .getActivityInfo(component, 0);
                        defaultWidget = false;
                    } catch (PackageManager.NameNotFoundException e) {
                        defaultWidget = true;
                    }
                }
                // Saving the choice on the item lets addPresetWidget inflate the same layout when
                // the widget is rebuilt at a later load.
                item.useDefaultLayout = defaultWidget;

                item.container = -100L;
                item.cellX = pendingCell[2];
                item.cellY = pendingCell[3];
                item.screen = pendingCell[1];
                item.spanX = pendingInfo.spanX;
                item.spanY = pendingInfo.spanY;

                // The row is written before the view is built, so an exception while inflating or
                // binding leaves the row stored without a view.
                ItemDatabase.getInstance(getContext()).addItem(
                        item, -100L, pendingCell[1],
                        pendingCell[2], pendingCell[3], false);
                // Add widget into workspace.
                if (defaultWidget) {
                    LayoutInflater.from(getContext()).inflate(
                            pendingInfo.defaultLayoutId, layer);
                }
                else {
                    LayoutInflater.from(getContext()).inflate(
                            pendingInfo.layoutId, layer);
                }
                layer.setTag(item);
                workspace.addItemView(layer, pendingCell[1],
                        pendingCell[2], pendingCell[3], pendingInfo.spanX,
                        pendingInfo.spanY, false);
                // data may be null here when the widget was placed without a configuration
                // activity.
                layer.bindFromIntent(item, data);
                workspace.requestLayout();
                // The 300 ms delay lets the added view and the layout pass settle before the edit
                // view switches its preview page.
                if (findCell || newscreen) {
                    final int currentScreen = pendingCell[1];
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            viewManager.getEditView()
                                    .setPreviewPage(currentScreen);
                        }

                    }, 300L);
                }
            } catch (Exception e) {
            }
        }

        // Cleared on every path so that the next placement starts from an empty state.
        pendingInfo = null;
        pendingCell = null;
    }

    /**
     * Places a system app widget whose id comes in the intent extras. If no page has room, the
     * allocated id is given back to the host and a notice is shown. Otherwise the preview moves to
     * the chosen page, a row is stored, and a host view is created, tagged and added at the found
     * cell.
     */
    public void placeNewWidget(Intent intent) {
        DebugLog.trace();
        int appWidgetId = intent.getExtras().getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        EditView editView = viewManager.getEditView();
        int screen = editView.getCurrentPage();
        AppWidgetProviderInfo info = AppWidgetManager
                .getInstance(getContext()).getAppWidgetInfo(appWidgetId);
        // The span in cells comes from the provider info, so the cell search uses the widget's
        // real size.
        int[] spans = WidgetSizeUtil.getCellSpans(
                getContext().getApplicationContext(), info);
        int[] cell = new int[2];

        int newscreen = findFreeCell(screen, cell, spans);
        if (newscreen == -1) {
            if (appWidgetId != -1) {
                viewManager.getAppWidgetHost().deleteAppWidgetId(
                        appWidgetId);
            }

            Toast.makeText(getContext().getApplicationContext(),
                    R.string.screen_is_full, Toast.LENGTH_LONG).show();
        } else {
            // The search may land on another page or on a newly appended one; the user is told,
            // and the later steps use that page.
            boolean isNewScreen = newscreen != screen;
            if (isNewScreen) {
                Toast.makeText(getContext().getApplicationContext(),
                        R.string.screen_full, Toast.LENGTH_LONG).show();
                screen = newscreen;
            }
            editView.setPreviewPage(screen);

            WidgetItem item = new WidgetItem(appWidgetId);
            item.spanX = spans[0];
            item.spanY = spans[1];

            ItemDatabase.getInstance(getContext()).addItem(
                    item, -100L, screen, cell[0], cell[1],
                    false);
            item.hostView = viewManager.getAppWidgetHost().createView(
                    getContext(), appWidgetId, info);
            item.hostView.setAppWidget(appWidgetId, info);
            item.hostView.setTag(item);
            workspace.addItemView(item.hostView, screen,
                    cell[0], cell[1], item.spanX, item.spanY, false);
        }
    }

    /**
     * A provider with a configuration activity is configured first: it is started with request
     * code 2 and the widget id is passed along. Otherwise the widget is placed right away from the
     * same intent.
     */
    public void configureOrPlaceWidget(Intent data) {
        DebugLog.trace();
        int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                -1);
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(
                getContext()).getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(appWidgetInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            ((Launcher) getContext()).startActivityForResultSafely(intent, 2);
        } else {
            placeNewWidget(data);
        }
    }

    /**
     * op 0 redraws the views for the given items, op 1 binds the full home data, and op 2 finds
     * positions for new items; other values are ignored.
     */
    @Override
    public void onHomeDataChanged(ArrayList items, final int op) {
        // Updates that arrive while a preload is pending are dropped, not queued; the preload's
        // own bind brings the views up to date.
        if (!dataLoaded || loading) {
            DebugLog.debug("HomeView", "onHomeDateChanged mDataLoaded = "
                    + dataLoaded + ", " + loading);
            return;
        }
        DebugLog.debug("HomeView", "onHomeDateChanged = " + op);
        switch (op) {
            case 0:
                updateItems(items);
                break;
            case 1:
                bindItems(items);
                break;
            case 2:
                addAllItems(items);
                break;
            default:
                break;
        }
    }

    final void postDelayedCheck() {
        if (!LauncherConfig.delayedCheckDone) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                }
            }, 3000);
        }
    }

    /**
     * Builds the widget views on the UI thread: WidgetItem rows become app widget host views and
     * LauncherItem rows become built-in widget layers. Any other type in the list is skipped.
     */
    private synchronized void addItems(final ArrayList items) {
        DebugLog.trace();
        post(new Runnable() {

            @Override
            public void run() {
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (item instanceof WidgetItem) {
                        addAppWidget((WidgetItem) item);
                    } else if (item instanceof LauncherItem) {
                        addPresetWidget((LauncherItem) item);
                    }
                }
            }
        });
    }

    /**
     * The desktop's shortcuts and folders go to the workspace, the dock rows (container -200) to
     * the dock; the widgets are placed on the first bind only, as their views stay. Then the load
     * is done.
     */
    private void bindItems(ArrayList apps) {
        DebugLog.trace();
        workspace.bindItems(apps);
        ArrayList dockItems = new ArrayList();
        ArrayList widgets = new ArrayList();
        // Example: a shortcut with container -100, a WidgetItem with container -100 and a shortcut
        // with container -200. The workspace receives all three, the dock gets the third one, and
        // the WidgetItem goes to widgets only on the first bind.
        for (Object o : apps) {
            BaseItemInfo item = (BaseItemInfo) o;
            if (item.container == -200L) {
                dockItems.add(item);
            } else if (item.container == -100L && !widgetsBound
                    && (item instanceof WidgetItem || item instanceof LauncherItem)) {
                widgets.add(item);
            }
        }
        dockBar.setItems(dockItems);
        if (!widgetsBound) {
            widgetsBound = true;
            addItems(widgets);
        }
        onLoadDone();
    }

    /**
     * One posted runnable per item, each scanning every screen. Matching is by identity of the
     * view tag, so only views tagged with that exact object are redrawn; a folder icon is drawn
     * again from its folder.
     */
    private void updateItems(ArrayList items) {
        DebugLog.trace();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            final BaseItemInfo item = (BaseItemInfo) iterator.next();
            post(new Runnable() {

                @Override
                public void run() {
                    int count = workspace.getChildCount();
                    for (int screen = 0; screen < count; screen++) {
                        CellLayout cellLayout = (CellLayout) workspace.getChildAt(screen);
                        int itemcount = cellLayout.getChildCount();
                        for (int i = 0; i < itemcount; i++) {
                            View child = cellLayout.getChildAt(i);
                            if (child.getTag() == item) {
                                if (child instanceof FolderIcon) {
                                    ((FolderIcon) child).refreshIcon();
                                }
                                child.invalidate();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Each item is placed in its own posted runnable, in list order. placeItem only moves the
     * database position, so no view appears here.
     */
    private void addAllItems(ArrayList items) {
        DebugLog.trace();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            final BaseItemInfo item = (BaseItemInfo) iterator.next();
            post(new Runnable() {

                @Override
                public void run() {
                    placeItem(item);
                }
            });
        }
    }

    /**
     * Outside edit mode, edit mode is entered only when editMode is asked for and the workspace
     * allows it, and a visible quick launcher layer is hidden. In edit mode, the same request
     * first hides a visible quick launcher layer and returns; only a second press shows the page
     * preview.
     */
    @Override
    public void onHomePressed(boolean editMode) {
        DebugLog.trace();
        if (!workspace.isEditing()) {
            workspace.setEditing(
                    editMode && workspace.canEdit());
            if (((Launcher) getContext()).findViewById(
                    R.id.qucik_launcher_layer).getVisibility() == View.VISIBLE) {
                QuickLauncherManager.getInstance(getContext()).hide(
                        getContext());
            }
        } else {
            if (editMode && workspace.canEdit()) {
                if (((Launcher) getContext()).findViewById(
                        R.id.qucik_launcher_layer).getVisibility() == View.VISIBLE) {
                    QuickLauncherManager.getInstance(getContext()).hide(
                            getContext());
                    return;
                } else {
                    viewManager.showView(R.id.preview,
                            new ViewTransitionParams());
                }
            }
        }
    }

    /**
     * The item's widgetId is the key for the cached widget description. When nothing is cached, no
     * view is added. Exceptions while inflating or binding are caught, and the item is left
     * without a view.
     */
    private void addPresetWidget(LauncherItem itemInfo) {
        int type = itemInfo.widgetId;
        WidgetInfo wi = AppsDataManager.getInstance(getContext())
                .getCachedItemByType(type);
        if (wi != null) {
            try {
                BaiduWidgetView layer = new BaiduWidgetView(getContext());
                layer.setTag(itemInfo);
                // useDefaultLayout was set when the widget was first placed, so the same layout
                // comes back after a reload.
                if (itemInfo.useDefaultLayout) {
                    LayoutInflater.from(getContext()).inflate(wi.defaultLayoutId, layer);
                } else {
                    LayoutInflater.from(getContext()).inflate(wi.layoutId, layer);
                }

                workspace.addItemView(layer, itemInfo.screen, itemInfo.cellX, itemInfo.cellY,
                        itemInfo.spanX, itemInfo.spanY, false);
                layer.bind(itemInfo);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds the host view for a stored widget id and records the provider package on the item;
     * a widget whose provider is gone keeps its cell with no provider package.
     */
    private void addAppWidget(WidgetItem itemInfo) {
        int appWidgetId = itemInfo.appWidgetId;
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(
                getContext()).getAppWidgetInfo(appWidgetId);

        // A null provider leaves providerPackage null, but the host view is still created and
        // placed with that null info.
        itemInfo.providerPackage = appWidgetInfo == null ? null : appWidgetInfo.provider.getPackageName();
        itemInfo.hostView = viewManager.getAppWidgetHost()
                .createView(getContext(), appWidgetId, appWidgetInfo);
        itemInfo.hostView.setAppWidget(appWidgetId, appWidgetInfo);
        itemInfo.hostView.setTag(itemInfo);
        workspace.addItemView(itemInfo.hostView, itemInfo.screen,
                itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, false);
    }

    /**
     * Tries screens from homeScreen up to 8, appending screens as needed. Only the database
     * position is moved; no view is added here. If no screen up to 8 has room, the item is left
     * unchanged. tempCell is a shared field reused by every call.
     */
    private void placeItem(BaseItemInfo item) {
        DebugLog.trace();
        CellLayout celllayout = null;
        // Example: homeScreen 0 and five pages that are all full. Pages 0 to 4 fail, page 5 is
        // appended and count becomes 6, and the search goes on up to page 8.
        int screen = LauncherConfig.homeScreen;

        int count = workspace.getChildCount();
        while (screen < 9) {
            if (screen >= count) {
                workspace.addNewScreen();
                count++;
            }
            celllayout = (CellLayout) workspace.getChildAt(screen);
            if (celllayout.findCellForSpan(tempCell, item.spanX,
                    item.spanY)) {
                ItemDatabase.getInstance(getContext()).moveItem(
                        item, item.container, screen, tempCell[0],
                        tempCell[1]);
                break;
            }
            screen++;
        }
    }

    /**
     * Accepts 0 through screenCount inclusive, one past the last configured page index. With
     * screenCount 5, page 5 is valid and page 6 is not.
     */
    private boolean isValidScreen(int targetScreen) {
        if (targetScreen < 0 || targetScreen > LauncherConfig.screenCount) {
            return false;
        }
        return true;
    }

    /**
     * Cleans up by item type before detaching: a shortcut dragged out of a folder is taken from
     * the folder and its row is deleted, a folder row is deleted through deleteFolder, and a
     * widget view is notified or destroyed. A null view skips everything, including the database
     * deletion.
     */
    public void removeDroppedItem(DragSource source, View view, BaseItemInfo info) {
        DebugLog.trace();
        if (view != null) {
            if (info instanceof AppShortcutInfo) {
                if (source instanceof UserFolder) {
                    ((UserFolder) source).getInfo().remove(info);
                }
                ItemDatabase.getInstance(getContext())
                        .deleteItem(info);
            } else if (info instanceof ContainerInfo) {
                ContainerInfo container = (ContainerInfo) info;
                ItemDatabase.getInstance(getContext()).deleteFolder(
                        container, true);
            } else if (info instanceof WidgetItem) {
                ((WidgetContentView) view).onRemoved();
            } else if (info instanceof LauncherItem) {
                ((BaiduWidgetView) view).destroy();
            }

            ContentChangeObserver observer = ContentChangeObserver.getInstance();
            if (observer.isObserved(info)) {
                observer.unregister(view);
            }

            // A view whose parent is an AdapterView is left attached, because AdapterView does not
            // support removeView.
            if (view.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup instanceof AdapterView<?>)
                    return;
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * Returns the home layout id as this managed view's id.
     */
    public int getID() {
        return R.id.home;
    }

    /**
     * With animation the view fades out and is hidden at the end; without it, it is hidden at
     * once.
     */
    @Override
    public void onHide(boolean anim, Object extra) {
        DebugLog.traceBegin();
        if (anim) {
            fadeOut(this);
        } else {
            setVisibility(View.INVISIBLE);
        }
        DebugLog.traceEnd();
    }

    @Override
    public void onShow(boolean anim, Object extra) {
        DebugLog.traceBegin();

        // A show that follows a drop scrolls to the drop target instead of fading in.
        if (anim && extra instanceof DropInfo) {
            DropInfo dropInfo = (DropInfo) extra;
            workspace.scrollToDropTarget(dropInfo.screen,
                    dropInfo.bounds);
        }

        // Gives focus to the page on screen so that key input starts there.
        workspace.getChildAt(workspace.getCurrentScreen()).requestFocus();

        if (anim && !(extra instanceof DropInfo))
            fadeIn(this);

        // Visibility is set right after the fade starts; the alpha animation alone controls how
        // fast the view appears.
        setVisibility(View.VISIBLE);

        DebugLog.traceEnd();
    }

    /**
     * Forwarded to the workspace when it exists; workspace is still null if inflation has not
     * finished.
     */
    @Override
    public void onResume() {        
        if (workspace != null) {
            workspace.onResume();
        }
    }

    @Override
    public void onPause() {
        if (workspace != null) {
            workspace.onPause();
        }
    }

    /**
     * Maps each menu button id to its action: system settings, edit view, page preview, wallpaper,
     * theme, desktop preferences, an update check, or sharing.
     */
    @Override
    public void onMenuItemClick(View view) {
        int viewid = view.getId();
        switch (viewid) {
            case R.id.menu_settings: {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Launcher) mContext).startActivityInNewTask(intent,
                        null);
            }
                break;
            case R.id.menu_app: {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
                break;

            case R.id.menu_add: {
                viewManager.showView(R.id.edit_view,
                        new ViewTransitionParams());
            }
                break;
            case R.id.menu_screen: {
                viewManager.showView(R.id.preview,
                        new ViewTransitionParams());
            }
                break;
            case R.id.menu_wallpaper: {
                Context context = getContext();
                Intent innerIntent = new Intent();
                innerIntent.setClass(context,
                        BaiduWallpaperActivity.class);
                ((Launcher) mContext).startActivityInNewTask(
                        innerIntent, null);
            }
                break;
            case R.id.menu_theme: {
                Context context = getContext();

                // The external theme manager's activity is started only when it is installed and
                // compatible; otherwise the launcher's own theme activity opens.
                if (DeviceUtils.isThemeManagerInstalled(context)
                        && DeviceUtils.isThemeManagerCompatible(context)) {
                    Intent intent = new Intent();
                    intent.setClassName("com.baidu.thememanager.ui",
                            "com.baidu.thememanager.ui.BaiduThemeActivity");
                    ((Launcher) mContext)
                            .startActivityInNewTask(intent, null);
                }
                else {
                    Intent innerIntent = new Intent();
                    innerIntent.setClass(context,
                            BaiduThemeActivity.class);
                    ((Launcher) mContext).startActivityInNewTask(
                            innerIntent, null);
                }

            }
                break;
            case R.id.menu_desktop: {
              
                // CLEAR_TASK together with NEW_TASK starts the preferences in a fresh task rather
                // than on top of an old one.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(getContext(), LauncherPreference.class);
                
                
                ((Launcher) mContext).startActivityInNewTask(
                        intent, null);
            }
                break;
            case R.id.menu_update:
                UpdateManager.getInstance(getContext())
                        .checkUpdate(1);

                break;
            case R.id.menu_share: {
                ((Launcher) mContext).shareLauncher();
                break;
            }

        }
    }

    /**
     * True from the start of a preload until its result is posted back to the UI thread.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Same preload sequence as onThemeChanged, without the theme flag reset or dock refresh.
     */
    public void reloadHome() {
        DebugLog.trace();
        dataLoaded = false;
        loading = true;
        DebugLog.info("HomeView", "onHomeViewRefresh");

        Runnable addHomeData = new Runnable() {

            public void run() {
                final ArrayList items = AppsDataManager.getInstance(getContext())
                        .preloadHomeData();
                post(new Runnable() {

                    @Override
                    public void run() {
                        dataLoaded = true;
                        loading = false;
                        if (items != null) {
                            onHomeDataChanged(items, 1);
                        }
                    }
                });
            }
        };
        LauncherApplication.backgroundExecutor.submit(addHomeData);
    }

    /**
     * Every attach clears the pending theme flag and starts a full preload. Unlike onThemeChanged,
     * the dock background is not refreshed here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLog.trace();
        attached = true;
        if (LauncherApplication.themeChanged) {
            LauncherApplication.themeChanged = false;
        }

        // Every attach starts a fresh preload, with the same gating as onThemeChanged.
        dataLoaded = false;
        loading = true;
        DebugLog.info("HomeView", "onAttachedToWindow");

        Runnable addHomeData = new Runnable() {

            public void run() {
                final ArrayList items = AppsDataManager.getInstance(getContext())
                        .preloadHomeData();
                post(new Runnable() {

                    @Override
                    public void run() {
                        dataLoaded = true;
                        loading = false;
                        if (items != null) {
                            onHomeDataChanged(items, 1);
                        }
                    }
                });
            }
        };
        LauncherApplication.backgroundExecutor.submit(addHomeData);

    }

    /**
     * Works from the view's tag. A preset shortcut asks the business manager whether to launch. A
     * status 3 shortcut reports a click when it has a business id and a package, then becomes
     * status 4 with launchCount 1. A folder tag opens the folder; the view must be a FolderIcon.
     */
    @Override
    public void onClick(View view) {
        DebugLog.trace();
        Object object = view.getTag();

        if ((object instanceof AppShortcutInfo)) {
            AppShortcutInfo item = (AppShortcutInfo) object;
            boolean shouldStart = true;
            boolean isclick = false;
            if (item.isPreset) {
                DebugLog.debug("HomeView", "preset status " + item.status);

                shouldStart = BusinessManager.getInstance(mContext)
                        .handlePresetClick(mContext, item);
            } else if (item.status == 3) {
                // The click is reported only when businessId is 0 or more and a package name can
                // be read from the intent's component.
                String packageName = null;
                if (item.businessId >= 0) {
                    if ((item != null) && (item.intent != null)
                            && (item.intent.getComponent() != null)
                            && (item.intent.getComponent().getPackageName() != null)) {
                        packageName = item.intent.getComponent()
                                .getPackageName();
                    }
                    if (packageName != null) {
                        BusinessManager.getInstance(mContext)
                                .reportBusinessClick(mContext, packageName,
                                        item.title.toString(), item.businessId);
                    } else {
                        DebugLog.error("HomeView",
                                "item click package name null");
                    }
                }
                view.invalidate();
                item.status = 4;
                item.launchCount = 1;
                isclick = true;

            }
            DebugLog.debug("HomeView", "app click, isPreset = " + item.isPreset
                    + ", business id = " + item.businessId);
            if (shouldStart) {
                String packageName = "";
                boolean launched = false;
                // A special intent is used only when both specialIntent and a nonzero specialType
                // are set; otherwise the regular intent is launched.
                if ((item.specialIntent != null) && (item.specialType != 0)) {
                    launched = ((Launcher) getContext())
                            .startActivityInNewTask(item.specialIntent, item);
                } else {
                    Intent intent = item.intent;
                    int[] pos = new int[2];
                    // The on-screen rectangle of the icon is passed as source bounds so the
                    // started activity can animate from where it was tapped.
                    view.getLocationOnScreen(pos);
                    intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0]
                            + view.getWidth(), pos[1] + view.getHeight()));
                    launched = ((Launcher) getContext())
                            .startActivityInNewTask(intent, object);

                }
                if ((item.intent != null) && (item.intent.getComponent() != null)
                        && (item.intent.getComponent().getPackageName() != null)) {
                    packageName = item.intent.getComponent().getPackageName();

                    // Launch counts change only after a launch that succeeded: the matching app
                    // record gets launchCount + 1 and is saved, and every home shortcut to that
                    // component is marked through updateComponentShortcuts.
                    if (launched) {
                        ArrayList iteminfoList = AppsDataManager
                                .getInstance(getContext()).getApps();
                        Iterator iterator = iteminfoList.iterator();
                        while (iterator.hasNext()) {
                            AppInfo2 app = (AppInfo2) iterator
                                    .next();
                            if (app.componentName.equals(item.intent
                                    .getComponent())) {
                                app.launchCount++;
                                // isclick is true only for a status 3 click, so only that case
                                // moves the app record to status 4.
                                if (isclick)
                                    app.status = 4;
                                AppsDataManager.getInstance(
                                        getContext()).updateItemRecord(
                                        app);
                                break;
                            }
                        }
                        updateComponentShortcuts(item.intent.getComponent());
                    }
                }
                // Reported after every launch attempt, with an empty package name when the intent
                // has no component.
                StatsReporter.reportAppLaunch(getContext(),
                        item.title.toString(), packageName);
            }
        } else if ((object instanceof ContainerInfo)) {
            viewManager.openFolder((FolderIcon) view, false);
        }
    }

    /**
     * Inflates screenCount empty pages into the workspace, routes the workspace's clicks and long
     * presses to this view, and gives the dock its themed background.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DebugLog.trace();
        workspace = (Workspace) findViewById(R.id.workspace);
        workspace.setHapticFeedbackEnabled(false);
        Indicator indicator = (Indicator) findViewById(R.id.home_indicator);
        workspace.setIndicator(indicator);
        int screen = 0;
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View screenview = null;
        for (; screen < LauncherConfig.screenCount; ++screen) {
            screenview = layoutInflater.inflate(R.layout.workspace_screen,
                    null);
            workspace.addView(screenview);
        }
        workspace.setOnClickListener(this);
        workspace.setOnLongClickListener(this);

        dockBar = (DockBar) findViewById(R.id.dockbar);
        
        Drawable newDrawable = DeviceUtils.getThemeDrawable(
                getContext().getApplicationContext(),
                R.drawable.dock_bg);
        dockBar.setBackgroundDrawable(newDrawable);

    }

    /**
     * Measures the dock's on-screen rectangle once and caches it in the drag controller. It then
     * climbs from the pressed view to its CellLayout and reads the CellInfo tag: an empty cell
     * opens the edit view, and any item other than a Folder starts a drag. It always returns true,
     * so the press is never passed on as a click.
     */
    @Override
    public boolean onLongClick(View view) {
        DebugLog.trace();
        DragController dragger = viewManager.getDragController();
        if (dragger.getDockRect() == null) {
            int[] loc = new int[2];
            dockBar.getLocationOnScreen(loc);
            RectF r = new RectF();
            r.set(loc[0], loc[1], loc[0] + dockBar.getWidth(), loc[1]
                    + dockBar.getHeight());
            dragger.setDockRect(r);
        }

        // Item views are children of a CellLayout, so a press on an item is resolved through its
        // parent page's tag.
        if (!(view instanceof CellLayout)) {
            view = (View) view.getParent();
        }

        CellInfo cellinfo = (CellInfo) view.getTag();

        if (cellinfo == null) {
            return true;
        }

        if (workspace.allowLongPress()) {
            if (cellinfo.cell == null) {
                workspace.performHapticFeedback(
                        HapticFeedbackConstants.LONG_PRESS,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);

                ViewTransitionParams target = new ViewTransitionParams();
                target.fromLongPress = true;
                viewManager.showView(R.id.edit_view, target);
            } else if (!(cellinfo.cell instanceof Folder)) {

                workspace.performHapticFeedback(
                        HapticFeedbackConstants.LONG_PRESS,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);

                workspace
                        .beginDrag(cellinfo);
            }
        }
        return true;
    }

    /**
     * Must run after onFinishInflate, since dockBar and workspace are dereferenced here.
     */
    public void setViewManager(ViewManager viewManager) {
        this.viewManager = viewManager;
        dockBar.setViewManager(this.viewManager);
        workspace.setViewManager(this.viewManager);
    }

    /**
     * Collects shortcut and folder tags from every workspace page, in page order and then child
     * order. Dock items and widgets are not included.
     */
    public List getHomeShortcutAndFolderInfos() {
        List infos = new ArrayList();
        int count = workspace.getChildCount();

        for (int screen = 0; screen < count; screen++) {
            CellLayout cellLayout = (CellLayout) workspace.getChildAt(screen);
            int itemcount = cellLayout.getChildCount();
            View view = null;
            Object tag = null;
            for (int i = 0; i < itemcount; i++) {
                view = cellLayout.getChildAt(i);
                tag = view.getTag();
                if (tag instanceof AppShortcutInfo
                        || tag instanceof ContainerInfo)
                    infos.add(tag);
            }
        }
        return infos;
    }
}
