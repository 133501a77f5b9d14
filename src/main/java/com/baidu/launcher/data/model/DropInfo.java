/*
 * Holds the picked page index and the rectangle that home's zoom starts from.
 */
package com.baidu.launcher.data.model;

import android.graphics.RectF;

/**
 * A page picked in the screen manager and the bounds of its cell on screen, from which home
 * zooms in.
 */
public class DropInfo {
    public int screen;
    public RectF bounds;
}
