/*
 * Pairs a picker entry with its tick state, which is read back whenever its page is rebuilt.
 */
package com.baidu.launcher.ui.common;

/**
 * One entry of a SelectAppPagedView: the app or shortcut, and whether the user has ticked it.
 */
public class SelectAppItem {
    public Object item;
    public boolean selected;

    public SelectAppItem(Object item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }
}
