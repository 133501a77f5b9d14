/*
 * A mutable flag object shared by a node and whoever reads its items; it starts at rest (1).
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui.view;

/** One moving part of a Node: state 0 while it moves, 1 once it rests. */
public class NodeItem {
    public int state = 1;
}
