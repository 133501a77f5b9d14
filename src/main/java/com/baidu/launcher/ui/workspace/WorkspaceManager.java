/*
 * A ViewManager subclass that adds two things: a LaunchTracker built once over the home view, and
 * a way to start FillFolder with a folder to edit.
 */
package com.baidu.launcher.ui.workspace;

import android.content.Intent;

import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.ui.folder.FillFolder;
import com.baidu.launcher.ui.manager.ViewManager;

/**
 * The Launcher's view manager as the folders, the app list and the widgets reach it through
 * Launcher.getWorkspaceManager(): besides the views and the drag controller, it records launches
 * for the home shortcuts and opens the folder editor.
 */
public class WorkspaceManager extends ViewManager {
    private final Launcher launcher;
    private final LaunchTracker launchTracker;

    /** Takes the views from the launcher's layout, which must be set. */
    public WorkspaceManager(Launcher launcher) {
        super(launcher);
        this.launcher = launcher;
        // This runs after the superclass constructor, because it asks the superclass for the home
        // view. The tracker then keeps that one HomeView for as long as this manager lives.
        launchTracker = new LaunchTracker(getHomeView());
    }

    public LaunchTracker getLaunchTracker() {
        return launchTracker;
    }

    /** Opens FillFolder, where the user picks the folder's items and renames it. */
    public void showFolderEditor(AppEvent folder) {
        // The folder is passed through a static setter rather than the Intent, so it has to be set
        // before the activity starts and reads it.
        FillFolder.setPendingFolder(folder);
        launcher.startActivity(new Intent(launcher, FillFolder.class));
    }
}
