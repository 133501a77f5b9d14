/*
 * Base of things drawn by a view: attach stores the view, detach clears it and sets the state of
 * every entry in statuses to 1, and subclasses supply draw.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Something a NodeView draws; its statuses tell the view whether it still animates.
 */
public abstract class ViewNode {
    public final List<NodeStatus> statuses = new ArrayList<NodeStatus>();
    protected View view;

    public void attach(View view) {
        this.view = view;
    }

    public void detach() {
        view = null;
        for (NodeStatus status : statuses) {
            status.state = 1;
        }
    }

    public abstract void draw(Canvas canvas);
}
