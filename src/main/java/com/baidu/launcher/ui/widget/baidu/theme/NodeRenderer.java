/*
 * Asks the view for its node list on every draw and has each node draw itself on the same canvas.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.graphics.Canvas;

/** Draws a NodeView's nodes in the order they were added. */
public class NodeRenderer {
    private final NodeView view;

    public NodeRenderer(NodeView view) {
        this.view = view;
    }

    public void draw(Canvas canvas) {
        for (Object node : view.getNodes()) {
            ((ViewNode) node).draw(canvas);
        }
    }
}
