/*
 * The base class of everything drawn in a NodeView. Subclasses add NodeItems to items, may
 * override update to advance with time, and must implement draw.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui.view;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Something a NodeView draws; its items tell the view whether it still moves. */
public abstract class Node {
    public final List<NodeItem> items = new ArrayList<NodeItem>();
    protected View view;

    public void attach(View view) {
        // The view is kept in a protected field for subclasses; this class only stores it.
        this.view = view;
    }

    /** Brings the node to the current time. */
    public void update() {
    }

    public abstract void draw(Canvas canvas);
}
