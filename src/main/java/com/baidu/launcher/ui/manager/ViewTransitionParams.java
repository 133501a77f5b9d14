/*
 * A mutable holder that the caller fills before ViewManager.showView. showView reads only animated
 * and data, and null params mean no animation and no data.
 */
package com.baidu.launcher.ui.manager;

/**
 * How ViewManager.showView switches to a view: animated or not, the data the shown view gets
 * (a DropInfo with the page to show, a WidgetInfo, ...), and where the request came from.
 */
public class ViewTransitionParams {
    public boolean animated;
    public Object data;
    public boolean fromDockBar;
    public boolean fromLongPress;
    public boolean fromHome;
}
