/*
 * Several calls follow a fixed order. ViewManager calls onHide on the outgoing view before onShow
 * on the incoming one. onWorkspaceChanged goes to every registered view, while back, home, menu
 * and drag calls reach only the view shown at that moment.
 */
package com.baidu.launcher.ui.manager;

import android.content.Intent;
import android.view.View;

import com.baidu.launcher.data.model.AppEvent;

/**
 * A view that ViewManager switches between: home, all apps, edit view and preview. The manager
 * shows one of them at a time and hands it the keys, the menu and the events it forwards. Slots
 * a view has no use for are left empty.
 */
public interface ManagedView {
    /** The view's id in the launcher's layout. */
    int getID();

    /** Shown; extra is the data of the ViewTransitionParams that asked for it. */
    void onShow(boolean animated, Object extra);

    /**
     * Hidden because another view is being shown. It gets the same animated flag and data that the
     * incoming view's onShow gets, and it is skipped when a view is shown again over itself.
     */
    void onHide(boolean animated, Object extra);

    /** The menu for the menu key, its entries wired to listener; null for none. */
    View createMenuView(View.OnClickListener listener);

    /** An item of the menu made by createMenuView was tapped. */
    default void onMenuItemClick(View item) {
    }

    /** An item or folder was added for this view, with the intent that made it (may be null). */
    void onAppEvent(AppEvent item, Intent intent);

    /** The home key was pressed while this view shows. */
    default void onHomePressed(boolean animated) {
    }

    /** The back key was pressed while this view shows. */
    default void onBack() {
    }

    /** The workspace settled on another page. */
    default void onWorkspaceChanged(int screen) {
    }

    /** The workspace's pages changed; screen is the home page. */
    default void onPageChanged(int screen) {
    }

    /**
     * A drag began on the drag controller, and only the view shown at that moment hears it.
     */
    default void onDragStart() {
    }

    /**
     * The drag ended, and only the view shown at that moment hears it.
     */
    default void onDragEnd() {
    }
}
