/*
 * Callback for the home screen model; WorkspaceDataManager calls onHomeDataChanged with op 0 to
 * redraw single items and with op 1 after a reload.
 */
package com.baidu.launcher.data;

import java.util.ArrayList;

/**
 * Told of changes to the home data: the home item list (op 0 redraw, 1 bind all, 2 place new
 * items), an item added by package name, the end of a load, and the page shown.
 */
public interface OnDataListener {

    void onHomeDataChanged(ArrayList items, int op);

    void onItemAddedByName(String packageName, int flags);

    void onLoadDone();

    void onPageChanged(int screen);
}
