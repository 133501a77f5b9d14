/*
 * Base class for a device toggle that keeps the cells bound to it in step with the setting.
 * Subclasses supply isOn and toggle. launch toggles and then repaints every bound cell, and
 * SwitchManager calls refresh when a matching broadcast arrives.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.content.Context;

import com.baidu.launcher.R;

import java.util.ArrayList;

/**
 * One system toggle shown in switch cells: its title, its on/off state read from the device, and
 * the change a tap makes.
 */
public abstract class SwitchItem {
    private final int titleId;
    /**
     * bind adds and unbind removes one occurrence, with no duplicate check, so a cell bound twice
     * stays bound after one unbind.
     */
    private final ArrayList<SwitchCell> cells = new ArrayList<SwitchCell>();

    SwitchItem(int titleId) {
        this.titleId = titleId;
    }

    /** The broadcast the device sends when this setting changes, or null. */
    String getAction() {
        return null;
    }

    abstract boolean isOn(Context context);

    /** Turns the setting over (or opens its settings screen where an app cannot). */
    abstract void toggle(Context context);

    public void bind(SwitchCell cell) {
        cells.add(cell);
        // Painted at once so a new cell shows the current state right away.
        show(cell);
    }

    public void unbind(SwitchCell cell) {
        cells.remove(cell);
    }

    public void launch(Context context) {
        toggle(context);
        refresh();
    }

    /** Shows the current state in every cell bound to this item. */
    void refresh() {
        for (SwitchCell cell : cells) {
            show(cell);
        }
    }

    /**
     * isOn is read again for each cell, using that cell's context.
     */
    private void show(SwitchCell cell) {
        cell.setChildBackground(R.id.switch_icon,
                isOn(cell.getContext()) ? R.drawable.switch_on : R.drawable.switch_off);
        cell.setChildText(R.id.switch_title, titleId);
    }
}
