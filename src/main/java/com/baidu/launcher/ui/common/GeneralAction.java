/*
 * Base for a decoration action that holds an icon with its bounds, an action type, an alpha and
 * deleting/special flags, and paints the icon shifted by a scroll offset. The constructor calls
 * the abstract init, so a subclass's own field initializers have not run yet when init executes.
 * This class's own fields, such as mIconRect and mAlpha, are already set by then.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public abstract class GeneralAction implements DecorateAction {
    protected boolean mIsDeleting;
    protected Drawable mIcon;
    protected Rect mIconRect = new Rect();
    protected boolean mInSpecialAction;
    private int mType;
    private int mAlpha = 255;
    
    public GeneralAction(Context context) {
        init(context);
    }
    
    public abstract void init(Context context);
    
    public void setActionTypeAndRes(Drawable icon, int type) {
        mType = type;
        mIcon = icon;
        // Bounds start at the origin with the icon's intrinsic size; draw applies the scroll
        // offset through the canvas instead of moving this rect.
        mIconRect.set(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    }
    
    public void setDeleting() {
        mIsDeleting = true;
        // Entering the deleting state clears the special-action flag, so the two are never both
        // set by this class.
        mInSpecialAction = false;
    }
    
    public boolean isDeleting() {
        return mIsDeleting;
    }
    
    public boolean isSpecialAction() {
        return mInSpecialAction;
    }
    
    public void setHideActionIcon(boolean hide) {
    }
    
    public boolean getHideActionIcon() {
        // This always returns true here, so draw paints the icon only in a subclass that overrides
        // it to return false.
        return true;
    }
    
    public int getActionType() {
        return mType;
    }
    
    public void draw(Canvas canvas, int scrollX, int scrollY) {
        Drawable icon = mIcon;
        if (icon != null && !getHideActionIcon()) {
            // The canvas translation is undone after drawing, so the caller gets the canvas back
            // unshifted.
            canvas.translate(scrollX, scrollY);
            icon.setBounds(mIconRect);
            icon.setAlpha(mAlpha);
            icon.draw(canvas);
            canvas.translate(-scrollX, -scrollY);
        }
    }
    
    public boolean onTouchEventCheck(MotionEvent event) {
        return false;
    }

    public void updateEventNumber(int eventNumber) {
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }
}
