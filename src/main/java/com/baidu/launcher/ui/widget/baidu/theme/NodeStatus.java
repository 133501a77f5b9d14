/*
 * Starts at 1, resting; FanDrawer sets it to 0 on open or close.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

/** The state of one thing a ViewNode draws: 0 while it is animating, 1 once it rests. */
public class NodeStatus {
    public int state = 1;
}
