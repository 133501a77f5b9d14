package com.baidu.launcher.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.launcher.R;

/**
 * 支持decorate和event number
 * */
public class ActionTextView extends TextView
        implements DecorateAction {

    /** When false, the decoration is neither drawn nor asked about touches. */
    public boolean actionEnabled = true;
    /**
     * Whether the hide mark's place has been measured from the icon; whoever replaces the icon
     * clears it, and the next draw measures again.
     */
    public boolean bound;
    /** When false, a long press does nothing, so no drag can start from this view. */
    public boolean dragEnabled = true;
    /** When true, the decoration is asked about each touch (the edit decorations react to it). */
    public boolean editable;
    
    /**
     * Drawn as a hide badge over the icon on every draw while true; set only through setHide.
     */
    private boolean isHide;
    private DecorateAction mAction = new NoneAction();
    protected BadgeDrawable mEventAction;
    /** Action type read from the styleable; init() turns it into the decoration. */
    private int actionType;
    /** Size of the icon (the top drawable), measured when the hide mark is placed. */
    private int iconSize;
    
    public ActionTextView(Context context) {
        super(context);
        init();
    }

    public ActionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Only this constructor reads the styleable action type; the other two always use type 0,
     * which gives a NoneAction.
     */
    public ActionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ActionTextView, defStyle, 0);
        // Attribute index 0 picks the decoration: 1 gives a RemoveAction, while 2 and any other
        // value give a NoneAction.
        actionType = ta.getInt(0, 0);
        ta.recycle();
        init();
    }
    
    protected void init () {
        if (actionType == 2) {
            mAction = new NoneAction();
        } else if (actionType == 1) {
            mAction = new RemoveAction(getContext());
        } else {
            mAction = new NoneAction();
        }
    }

    public DecorateAction getDecorateAction() {
        return mAction;
    }
    
    public void setAction (DecorateAction action) {
        mAction = action;
    }
    
    @Override
    public void draw (Canvas canvas) {
        super.draw(canvas);
        // Decoration, badge and hide icon are painted after super.draw so they sit on top of the
        // icon and label.
        if (actionEnabled) {
            mAction.draw(canvas, mScrollX, mScrollY);
        }
        if (drawEventNumber()) {
            // Example: scroll 0, width 100, paddingLeft 10 and paddingTop 8 put the badge at (90,
            // -4), above the top-right corner.
            int x = mScrollX + this.getWidth() - getPaddingLeft();
            int y = mScrollY - getPaddingTop() / 2;
            mEventAction.draw(canvas, x, y);
        }
        
        // hide app
        if (isHide) {
            Drawable hideIcon = mContext.getResources().getDrawable(R.drawable.icon_hide);
            int iw = hideIcon.getIntrinsicWidth();
            int ih = hideIcon.getIntrinsicHeight();
            if (!bound) {
                Drawable icon = getCompoundDrawables()[1];
                iconSize = icon != null ? icon.getIntrinsicHeight() : 0;
                bound = true;
            }
            hideIcon.setBounds(0, 0, iw, ih);
            hideIcon.setAlpha(255);
            // Aligns the badge with the bottom-right corner of the centered app icon, shifted by 3
            // px. Example: width 120, iconSize 60 and iw 20 give x = 60 + 30 - 20 + 3 = 73.
            int x = mScrollX + getWidth() / 2 + iconSize / 2 - iw + 3;
            int y = mScrollY + iconSize + getPaddingTop() - ih + 3;
            canvas.save();
            canvas.translate(x, y);
            hideIcon.draw(canvas);
            canvas.restore();
        }
    }
    
    @Override
    public void setActionTypeAndRes (Drawable drawable, int actionType) {
        mAction.setActionTypeAndRes(drawable, actionType);
    }

    @Override
    public void setDeleting() {
        mAction.setDeleting();
    }

    @Override
    public boolean isDeleting() {
        return mAction.isDeleting();
    }

    @Override
    public boolean isSpecialAction() {
        return mAction.isSpecialAction();
    }

    @Override
    public void setHideActionIcon(boolean hide) {
        mAction.setHideActionIcon(hide);
    }

    @Override
    public boolean getHideActionIcon() {
        return mAction.getHideActionIcon();
    }

    @Override
    public int getActionType() {
        return mAction.getActionType();
    }

    @Override
    public void draw(Canvas canvas, int scrollX, int scrollY) {
        mAction.draw(canvas, scrollX, scrollY);
    }

    @Override
    public boolean onTouchEventCheck(MotionEvent event) {
        return mAction.onTouchEventCheck(event);
    }

    @Override
    public void setAlpha(int alpha) {
        mAction.setAlpha(alpha);
    }
    
    // event number related
    public void setEventAction (BadgeDrawable action) {
        mEventAction = action;
    }
    
    public BadgeDrawable getEventAction () {
        return mEventAction;
    }

    @Override
    public void updateEventNumber(int eventNumber) {
        // A zero count drops the badge. Any non-zero count, even a negative one, keeps a badge.
        // The item's own count (badgeCount) is kept by its data, not here.
        if (eventNumber == 0) {
            mEventAction = null;
        } else {
            if (mEventAction == null) {
                mEventAction = new BadgeDrawable(getContext());
            }
            mEventAction.setEventNumber(eventNumber);
        }
        invalidate();
    }
    
    private boolean drawEventNumber() {
        // No badge is drawn while the view is not VISIBLE or is fully transparent.
        return mEventAction != null && mEventAction.getEventNumber() != 0 && isVisible();
    }
    
    private boolean isVisible() {
        return getVisibility() == View.VISIBLE && getAlpha() > 0;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The decoration's result is ignored, so normal TextView touch handling always runs
        // afterwards.
        if (actionEnabled && editable) {
            mAction.onTouchEventCheck(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        return dragEnabled && super.performLongClick();
    }

    /** Touch long presses come here on newer platforms. */
    @Override
    public boolean performLongClick(float x, float y) {
        return dragEnabled && super.performLongClick(x, y);
    }

    public void setHide(boolean isHide) {
        this.isHide = isHide;
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }
}
