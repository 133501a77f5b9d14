/*
 * Keeps a master list of apps sorted by the current comparator, and derives from it a shown list
 * that both the grid and the edit view hold by reference. Every add, remove or update rebuilds the
 * shown list in place through updateAppsView, which drops hidden apps in normal mode and shows all
 * of them in hide mode. Widget lists are sorted and pushed to both views. enterHideApps and
 * exitHideApps switch a static mode shared by all instances, and a saving exit persists the hidden
 * apps. setLauncher must run before a back key or exitHideApps(true), since both use the launcher
 * field.
 */
package com.baidu.launcher2;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AllAppsDelegate implements AllAppsView, View.OnKeyListener, WidgetPreviewCache.WidgetPreviewLoadListener {


    static final String KEY_SORT = "SORT";
    static final int SORT_ALPHABET = 0;
    static final int SORT_TIME = 1;

    /**
     * Static, so every instance shares it; any value other than SORT_ALPHABET makes getComparator
     * use the package-manager comparator. Call onSortChange after changing it so the master list
     * is re-sorted.
     */
    static int sortType = SORT_TIME;

    static final int MODE_NORMAL = 0;
    static final int MODE_HIDE = 1;
    private static int mMode = MODE_NORMAL;//0 normal; 1 hideApps

    private AllAppsView allAppsGrid;
    private LauncherEditAddView launcherEditView;
    private Launcher launcher;
    /**
     * Master list, kept sorted so that addApps can insert by binary search.
     */
    private ArrayList<ApplicationInfo> mAllAppsList = new ArrayList<ApplicationInfo>();
    /**
     * The same list object is handed to both views in the constructor, so it is always cleared and
     * refilled, never replaced.
     */
    private ArrayList<ApplicationInfo> mAllAppsShowList = new ArrayList<ApplicationInfo>();
    private boolean editMode;

    public AllAppsDelegate(AllAppsView allAppsView, LauncherEditAddView editView) {
        this.allAppsGrid = allAppsView;
        this.launcherEditView = editView;
        ((View) this.allAppsGrid).setWillNotDraw(false);
        ((View) this.allAppsGrid).setFocusable(false);
        ((View) this.allAppsGrid).setOnKeyListener(this);
        editView.setOnKeyListener(this);

        allAppsGrid.setApps(mAllAppsShowList);
        editView.setApps(mAllAppsShowList);
        allAppsGrid.setAddMode(editView);

    }

    ViewGroup getAllAppsContainer() {
        // Assumes the grid is an AllApps2D; several methods below cast the same way and would
        // throw ClassCastException for another AllAppsView.
        return (AllApps2D) allAppsGrid;
    }

    void onSortChange() {

        // Re-sorting is needed because later binary-search inserts rely on the list being in the
        // current comparator's order.
        Collections.sort(this.mAllAppsList, getComparator());
        updateAppsView();
    }

    @Override
    public void setApps(ArrayList<ApplicationInfo> list) {
        mAllAppsList.clear();
        addApps(list);
    }

    @Override
    public void addApps(ArrayList<ApplicationInfo> list) {
        int N = list.size();
        for (int i = 0; i < N; i++) {
            ApplicationInfo info = list.get(i);
            // A miss returns -(insertion point) - 1, e.g. -3 becomes index 2; a comparator-equal
            // hit inserts at that index, so existing entries are not replaced.
            int index = Collections.binarySearch(mAllAppsList, info, getComparator());
            if (index < 0) {
                index = -(index + 1);
            }
            mAllAppsList.add(index, info);
        }
        updateAppsView();
    }

    @Override
    public void removeApps(ArrayList<ApplicationInfo> list) {
        int N = list.size();
        for (int i = 0; i < N; i++) {
            ApplicationInfo item = list.get(i);
            // Removal matches by intent component, not by the comparator, and removes only the
            // first match for each item.
            int index = findAppByComponent(mAllAppsList, item);
            if (index >= 0) {
                mAllAppsList.remove(index);
            }
        }
        updateAppsView();
    }

    @Override
    public void updateApps(ArrayList<ApplicationInfo> list) {
        // Removing then re-adding lets an app whose label changed move to its new sorted place;
        // the views are refreshed twice.
        removeApps(list);
        addApps(list);
    }

    /**
     * Returns the hidden apps only in normal mode; in hide mode the returned array is empty
     * because the loop that collects them is skipped.
     */
    private ApplicationInfo[] updateAppsView() {
        mAllAppsShowList.clear();
        ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
        if (mMode == MODE_HIDE) {
            mAllAppsShowList.addAll(mAllAppsList);
        } else {
            for (ApplicationInfo app : mAllAppsList) {
                if (app.isHidden) {
                    list.add(app);
                } else {
                    app.isHidden = false;
                    mAllAppsShowList.add(app);
                }
            }
        }
        if (mAllAppsShowList.isEmpty()) {
            // A blank placeholder keeps the views from ever getting an empty list.
            mAllAppsShowList.add(new ApplicationInfo());
        }
        allAppsGrid.updateApps(mAllAppsShowList);
        launcherEditView.updateApps();
        return list.toArray(new ApplicationInfo[] {});
    }

    @Override
    public void updateWidgets(ArrayList<AppWidgetProviderInfo> widgets) {

        // Sorts the caller's list in place before both views receive it.
        Collections.sort(widgets,
                LauncherModel.getComparator(launcherEditView.getContext().getPackageManager()));
        launcherEditView.updateWidgets(widgets);
        allAppsGrid.updateWidgets(widgets);
        // Previews are synced here only while the views are visible.
        if (isVisible()) {
            launcherEditView.syncWidgetPreview();
            ((AllApps2D) allAppsGrid).syncWidgetPreview();
        }

    }

    private static int findAppByComponent(ArrayList<ApplicationInfo> list, ApplicationInfo item) {
        // Entries whose intent has no component never match.
        ComponentName component = item.intent.getComponent();
        final int N = list.size();
        for (int i = 0; i < N; i++) {
            ApplicationInfo app = list.get(i);
            ComponentName comp = app.intent.getComponent();
            if (comp != null && comp.equals(component)) {
                return i;
            }
        }

        return -1;
    }

    private Comparator<? super ApplicationInfo> getComparator() {
        if (sortType == SORT_ALPHABET) {
            return LauncherModel.APP_NAME_COMPARATOR;
        } else {
            return LauncherModel.getComparator(launcherEditView.getContext().getPackageManager());
        }
    }

    @Override
    public void dumpState() {
        // not implements
    }

    @Override
    public boolean isOpaque() {
        // In edit mode opacity follows the edit view's visibility instead of the grid.
        return (editMode) ? launcherEditView.getVisibility() == View.VISIBLE : allAppsGrid
                .isOpaque();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes all apps and consumes the key only while the views are visible;
            // otherwise the key passes on.
            case KeyEvent.KEYCODE_BACK:
                if (isVisible()) {
                    launcher.closeAllApps(true);
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    @Override
    public boolean isVisible() {
        return allAppsGrid.isVisible() || launcherEditView.isVisible();
    }

    @Override
    public void setDragController(DragController dragger) {
        allAppsGrid.setDragController(dragger);
        launcherEditView.setDragController(dragger);
    }

    @Override
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        allAppsGrid.setLauncher(launcher);
        launcherEditView.setLauncher(launcher);
    }

    public void setWorkSpace(Workspace workspace) {
        launcherEditView.setWorkspace(workspace);
    }

    @Override
    public void surrender() {
    }

    @Override
    public void zoom(float zoom, boolean animate) {
        if (editMode) {
            int duration = animate ? 0 : 1;
            launcherEditView.zoom(zoom, duration);
        } else {
            allAppsGrid.zoom(zoom, animate);
        }
    }

    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    public void showWidgets(boolean locked) {
        // not implements
    }

    public void setDeleteZone(DeleteZone zone) {
        launcherEditView.setDeleteZone(zone);
    }

    @Override
    public void setAddMode(LauncherEditAddView editView) {
        // no implements
    }

    public void invalidateApp(Object object) {
        launcherEditView.showDraggedView(object, false);
    }

    public void onUninstallFailed() {
        launcherEditView.onUninstallFailed();
    }

    public void updateEventNumber(ArrayList<EventNumberUtil.EventNumerInfo> eventNumerInfoList) {
        ((AllApps2D) allAppsGrid).updateEventNumber(eventNumerInfoList);

    }

    public void addNewEventInfo(String pkg) {
        ((AllApps2D) allAppsGrid).addNewEventInfo(pkg);
    }

    @Override
    public void onLoadFinished() {
        launcherEditView.syncWidgetPreview();
        ((AllApps2D) allAppsGrid).syncWidgetPreview();
    }

    public void updateCalendarIcon(Bitmap icon) {
        ((AllApps2D) allAppsGrid).updateCalendarIcon(icon);
        for (ApplicationInfo info : mAllAppsList) {
            // Only the first app with the calendar component gets the new bitmap, then the loop
            // stops.
            if (IconCache.calendarComponent.equals(info.componentName)) {
                info.iconBitmap = icon;
                break;
            }
        }
    }

    public void enterHideApps() {
        // The guard makes repeated calls do nothing until exitHideApps runs.
        if (mMode != MODE_HIDE) {
            mMode = MODE_HIDE;
            AllApps2D allApps = (AllApps2D) allAppsGrid;
            // The grid moves to page 0 only if onPageTypeChanged(TYPE_APP) reports true.
            if (allApps.onPageTypeChanged(AllApps2D.TYPE_APP)) {
                allApps.changeCurrentPage(0);
            }
            updateAppsView();
        }
    }

    public void exitHideApps(boolean save) {
        if (mMode != MODE_NORMAL) {
            // The mode must be normal before updateAppsView so that it filters out hidden apps and
            // returns them for saving.
            mMode = MODE_NORMAL;
            ((AllApps2D) allAppsGrid).clearCurrentChanges(save);
            ApplicationInfo[] hideApps = updateAppsView();
            if (save) {
                LauncherModel.updateHideApps(launcher.getApplicationContext(), hideApps);
            }
        }

    }

    public static int getMode() {
        return mMode;
    }

}
