/*
 * Custom View that keeps a list of Node objects and draws them through a NodeRenderer built for
 * this view. addNode registers a node and attaches it back to the view. updateNodes calls update
 * on every node. onDraw keeps asking for new frames while any node still has an item in state 0,
 * so the view redraws itself until every item has left that state.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NodeView extends View {

    /**
     * Raw list of Node, created in init. getNodes returns this same instance rather than a copy,
     * so subclasses change the list the view draws from.
     */
    private List nodes;

    private NodeRenderer renderer;

    public NodeView(Context context) {
        super(context);
        init();
    }

    public NodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors call this, so every instance has a renderer and an empty list before
     * any addNode or onDraw call.
     */
    private void init() {
        renderer = new NodeRenderer(this);
        nodes = new ArrayList();
    }

    public void addNode(Node node) {
        nodes.add(node);
        node.attach(this);
    }

    /**
     * Walks the items of every node and reports true if any item's state is 0. An empty node list,
     * or nodes with no items, give false.
     */
    public boolean hasPendingNodes() {
        boolean pending = false;
        for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
            Node node = (Node) iterator.next();
            Iterator itemIterator = node.items.iterator();
            while (itemIterator.hasNext()) {
                if (((NodeItem) itemIterator.next()).state == 0) {
                    pending = true;
                    break;
                }
            }
        }
        return pending;
    }

    public void updateNodes() {
        for (Iterator iterator = nodes.iterator(); iterator.hasNext(); ((Node) iterator.next()).update()) {
        }
    }

    protected List getNodes() {
        return nodes;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onDraw(Canvas canvas) {
        renderer.draw(canvas);
        // Calling invalidate from inside onDraw schedules another draw, so drawing repeats until
        // hasPendingNodes turns false.
        if (hasPendingNodes()) {
            invalidate();
        }
    }
}
