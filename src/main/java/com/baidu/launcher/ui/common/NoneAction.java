/*
 * Implements DecorateAction with every method a no-op: setters, draw and updateEventNumber discard
 * their arguments and the queries return constants, so an instance holds no state.
 */
package com.baidu.launcher.ui.common;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * Decoration with no behaviour: never deleting, not special, consumes no touch, draws nothing,
 * type 0.
 */
public class NoneAction implements DecorateAction {

    public void updateEventNumber(int number) {}

    public boolean isDeleting() {
        return false;
    }

    /**
     * Has no effect, so isDeleting keeps returning false afterwards.
     */
    public void setDeleting() {
    }

    public boolean isSpecialAction() {
        return false;
    }

    public boolean onTouchEventCheck(MotionEvent event) {
        return false;
    }

    public void draw(Canvas canvas, int scrollX, int scrollY) {
    }

    public int getActionType() {
        return 0;
    }

    /**
     * Both arguments are discarded, so getActionType still returns 0 after this call.
     */
    public void setActionTypeAndRes(Drawable drawable, int type) {
    }

    /**
     * Ignored, so getHideActionIcon stays false.
     */
    public void setHideActionIcon(boolean hide) {
    }

    public boolean getHideActionIcon() {
        return false;
    }

    public void setAlpha(int alpha) {
    }

}
