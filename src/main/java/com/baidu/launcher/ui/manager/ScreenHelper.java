/*
 * Counts the free cells across the workspace pages for the edit view, and moves the workspace and
 * the edit view's thumbnails to a page together. It reaches both through the ViewManager that
 * creates it.
 */
package com.baidu.launcher.ui.manager;

import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.ui.homeview.CellLayout;
import com.baidu.launcher.ui.homeview.Workspace;

/**
 * Answers the edit view about the home pages: how much room is left and which page to show.
 */
public class ScreenHelper {
    /**
     * Page cap: pages not created yet count as completely empty in getFreeSpace.
     */
    private static final int MAX_SCREENS = 9;
    private final ViewManager manager;

    ScreenHelper(ViewManager manager) {
        this.manager = manager;
    }

    /** Free cells on all pages, the pages that may still be added counted as empty. */
    public int getFreeSpace() {
        Workspace workspace = manager.getWorkspace();
        // Example: with 5 pages on a 4 by 4 grid, (9 - 5) * 16 = 64 cells are counted before the
        // free cells of the five existing pages are added.
        int free = (MAX_SCREENS - workspace.getChildCount())
                * LauncherConfig.cellCountX * LauncherConfig.cellCountY;
        for (int i = 0; i < workspace.getChildCount(); i++) {
            // getOccupied(null) yields one array of flags per column, and each false flag adds one
            // free cell.
            for (boolean[] column : ((CellLayout) workspace.getChildAt(i)).getOccupied(null)) {
                for (boolean taken : column) {
                    free += taken ? 0 : 1;
                }
            }
        }
        return free;
    }

    /** Shows a page on the workspace and in the edit view's thumbnails. */
    public void showScreen(int screen) {
        manager.getWorkspace().snapToScreen(screen);
        // Both move to the same index, so the thumbnail always matches the workspace page this
        // call shows.
        manager.getEditView().setPreviewPage(screen);
    }
}
