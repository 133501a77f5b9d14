/*
 * A custom View that keeps a list of ViewNode objects and draws them through a NodeRenderer built
 * around this view. It keeps redrawing while any node has a status whose state is 0. Each
 * constructor runs init, so the renderer and the list exist before a subclass constructor adds
 * nodes. Nodes are attached to the view as they are added and detached when the view leaves its
 * window.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NodeView extends View{
	private NodeRenderer renderer;
	private List nodes;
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
	
	private void init(){
		renderer=new NodeRenderer(this);
		nodes=new ArrayList();
	}
	
	private void detachNodes(){
		Iterator iterator=nodes.iterator();
		while(iterator.hasNext()){
			ViewNode viewNode=(ViewNode)iterator.next();
			viewNode.detach();
		}
	}
	
	public void addNode(ViewNode viewNode){
		nodes.add(viewNode);
		viewNode.attach(this);
	}
	
	/**
	 * Checks every status of every node and returns true if any status has state 0. The break
	 * leaves only the inner loop, so the outer scan still goes on after a match.
	 */
	public boolean needsRedraw(){
		boolean ret=false;
		Iterator itr=nodes.iterator();
		while(itr.hasNext()){
			ViewNode vn=(ViewNode)itr.next();
			Iterator nsItr=vn.statuses.iterator();
			while(nsItr.hasNext()){
				NodeStatus ns=(NodeStatus)nsItr.next();
				if(ns.state==0){
					ret=true;
					break;
				}
			}
		}
		return ret;
	}
	
	protected List getNodes() {
		return nodes;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Nodes are detached before the superclass handles the detach, so each node is released
		// while the view is still in a known state.
		detachNodes();
		super.onDetachedFromWindow();
		Log.d("FPSLIMIT", "detached");
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		renderer.draw(canvas);
		// Calling invalidate from onDraw schedules another frame. Drawing therefore repeats until
		// no status with state 0 is left.
		if(needsRedraw()){
			invalidate();
		}
	}
	
}
