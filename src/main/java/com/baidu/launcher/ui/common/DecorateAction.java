/*
 * Declares a decoration drawn at a given position over an item: it takes a drawable and an action
 * type, checks touches, and carries a hide flag, a deleting state, an event number and an alpha.
 */
package com.baidu.launcher.ui.common;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public interface DecorateAction {
    /**
     * Type codes passed to setActionTypeAndRes and returned by getActionType; DeleteAction
     * registers ACTION_DELETE.
     */
    final public static int ACTION_REMOVE = 1;
    final public static int ACTION_DELETE = 2;
    final public static int ACTION_NUMBER = 3;

    /**
     * 绘制Action
     * @param canvas
     * @param x
     * @param y
     */
    public void draw(Canvas canvas, int x, int y);

    public void setActionTypeAndRes(Drawable drawable, int type );

    public boolean onTouchEventCheck(MotionEvent ev);
    public boolean getHideActionIcon();

    public void setHideActionIcon(boolean hide);

    public int getActionType();
    public void setDeleting();
    public boolean isDeleting();

    public boolean isSpecialAction();

    public void updateEventNumber(int number);

    /**
     * Alpha (0-255) of the decoration, dimmed with a hidden item's icon.
     */
    public void setAlpha(int alpha);



}
