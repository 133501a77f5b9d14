/*
 * Draws one frame of a NodeView.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui.view;

import android.graphics.Canvas;

/** Brings a NodeView's nodes up to date and draws them in the order they were added. */
public class NodeRenderer {
    private final NodeView view;

    public NodeRenderer(NodeView view) {
        this.view = view;
    }

    public void draw(Canvas canvas) {
        // Every node is updated before any is drawn, so a frame shows all nodes at the same
        // moment. Later nodes in the list paint over earlier ones.
        view.updateNodes();
        for (Object node : view.getNodes()) {
            ((Node) node).draw(canvas);
        }
    }
}
