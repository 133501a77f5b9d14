package com.baidu.launcher.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.baidu.launcher.R;

/**
 * 支持decorate和event number
 * */
public class ActionTextView extends TextView
        implements DecorateAction, PressedView {
    
    /**
     * Drawn as a hide badge over the icon on every draw while true; set only through setHide.
     */
    private boolean isHide;
    private DecorateAction mAction;
    protected EventAction mEventAction;
    
    private boolean mStayPressed;
    private int mPressedGlowColor;
    private int mFocusedGlowColor;
    private int mPressedOutlineColor;
    private int mFocusedOutlineColor;
    private Bitmap mPressedOrFocusedBackground;
    private boolean mDidInvalidateForPressedState;
    private final HolographicOutlineHelper mOutlineHelper = new HolographicOutlineHelper();
    private final Canvas mTempCanvas = new Canvas();
    private final Rect mTempRect = new Rect();
    boolean shouldDrawBlur = true;
    
    public ActionTextView(Context context) {
        super(context);
        init(0);
    }

    public ActionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(0);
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
        int actionType = ta.getInt(0, 0);
        init(actionType);
    }
    
    private void init (int actionType) {
        if (actionType == 2) {
            mAction = new NoneAction();
        } else if (actionType == 1) {
            mAction = new RemoveAction(getContext());
        } else {
            mAction = new NoneAction();
        }
        
        // Pressed and focused states use the same color for both glow and outline.
        int pressedColor = getContext().getResources().getColor(R.color.pressed_view_color);
        mPressedGlowColor = pressedColor;
        mPressedOutlineColor = pressedColor;
        mFocusedGlowColor = pressedColor;
        mFocusedOutlineColor = pressedColor;
    }
    
    public void setAction (DecorateAction action) {
        mAction = action;
    }
    
    @Override
    public void draw (Canvas canvas) {
        super.draw(canvas);
        // Decoration, badge and hide icon are painted after super.draw so they sit on top of the
        // icon and label.
        mAction.draw(canvas, mScrollX, mScrollY);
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
            int iconSize = Utilities.getAppIconSize();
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
    
    // event number related
    public void setEventAction (EventAction action) {
        mEventAction = action;
    }
    
    public EventAction getEventAction () {
        return mEventAction;
    }

    @Override
    public void updateEventNumber(int eventNumber) {
        // Views whose tag is not an ItemInfo ignore the count and are not invalidated.
        if (getTag() instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) getTag();
            item.counter = eventNumber;
            // A zero count drops the badge and the item's pending intent, so a later click uses
            // the normal intent. Any non-zero count, even a negative one, keeps a badge.
            if (eventNumber == 0) {
                mEventAction = null;
                item.mPendingIntent = null;
            } else {
                if (mEventAction == null) {
                    mEventAction = new EventAction(getContext());
                }
                mEventAction.setEventNumber(eventNumber);
            }
            invalidate();
        }
    }
    
    private boolean drawEventNumber() {
        // No badge is drawn while the view is not VISIBLE or is fully transparent.
        return mEventAction != null && mEventAction.getEventNumber() != 0 && isVisible();
    }
    
    private boolean isVisible() {
        return getVisibility() == View.VISIBLE && getAlpha() > 0;
    }
    
    // blur icon support
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The decoration's result is ignored, so normal TextView touch handling always runs
        // afterwards.
        mAction.onTouchEventCheck(event);
        boolean result = super.onTouchEvent(event);
        // The glow is only built when blur is enabled and the all-apps mode is 0.
        if (! shouldDrawBlur || AllAppsDelegate.getMode() != 0) {
            return result;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The outline bitmap is built at most once per press and reused until it is cleared.
            if (mPressedOrFocusedBackground == null) {
                mPressedOrFocusedBackground = createGlowingOutline(
                        mTempCanvas, mPressedGlowColor, mPressedOutlineColor);
            }
            // Show the pressed state now, or remember that it still has to be shown
            // once the view becomes pressed.
            if (isPressed()) {
                mDidInvalidateForPressedState = true;
                setCellLayoutPressedOrFocusedIcon();
            } else {
                mDidInvalidateForPressedState = false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // If the view still reports pressed, the bitmap is kept for the pressed state.
            if (!isPressed()) {
                mPressedOrFocusedBackground = null;
            }
            break;
        }

        return result;
    }
    
    @Override
    protected void drawableStateChanged() {
        if (! shouldDrawBlur || AllAppsDelegate.getMode() != 0) {
            super.drawableStateChanged();
            return;
        }

        if (isPressed()) {
            // In this case, we have already created the pressed outline on
            // ACTION_DOWN,
            // so we just need to show it
            if (!mDidInvalidateForPressedState) {
                setCellLayoutPressedOrFocusedIcon();
            }
        } else {
            // Remembered so the DragLayer is told when an existing outline goes away.
            boolean pressedOrFocusedSet = mPressedOrFocusedBackground != null;
            if (!mStayPressed) {
                mPressedOrFocusedBackground = null;
            }
            if (isFocused()) {
                // drawWithPadding needs the text layout to find the label top.
                if (getLayout() == null) {
                    // getLayout() may return null; no outline can be drawn then.
                    mPressedOrFocusedBackground = null;
                } else {
                    mPressedOrFocusedBackground = createGlowingOutline(
                            mTempCanvas, mFocusedGlowColor, mFocusedOutlineColor);
                }
                mStayPressed = false;
                setCellLayoutPressedOrFocusedIcon();
            }

            // Only a change from set to cleared needs a notification here; the focused branch has
            // already notified.
            boolean pressedOrFocusedCleared = mPressedOrFocusedBackground == null;
            if (pressedOrFocusedSet && pressedOrFocusedCleared) {
                setCellLayoutPressedOrFocusedIcon();
            }
        }
        super.drawableStateChanged();
    }

    @Override
    public void setStayPressed(boolean stayPressed) {
        mStayPressed = stayPressed;
        if (!stayPressed) {
            mPressedOrFocusedBackground = null;
        }
        setCellLayoutPressedOrFocusedIcon();
    }

    private void setCellLayoutPressedOrFocusedIcon() {
        // Find the nearest DragLayer ancestor, which draws the pressed or focused outline
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof DragLayer) {
                DragLayer layout = (DragLayer) parent;
                if (layout != null) {
                    layout.setPressedOrFocusedIcon((mPressedOrFocusedBackground != null) ? this : null);
                    return;
                }
            }
        }
    }

    @Override
    public void clearPressedOrFocusedBackground() {
        mPressedOrFocusedBackground = null;
        setCellLayoutPressedOrFocusedIcon();
    }

    @Override
    public Bitmap getPressedOrFocusedBackground() {
        return mPressedOrFocusedBackground;
    }

    @Override
    public int getPressedOrFocusedBackgroundPadding() {
        // Half the blur radius, because drawWithPadding shifts the content by padding / 2 on each
        // side.
        return LauncherApplication.MAX_OUTER_BLUR_RADIUS / 2;
    }
    
    private Bitmap createGlowingOutline(Canvas canvas, int outlineColor, int glowColor) {
        final int padding = LauncherApplication.MAX_OUTER_BLUR_RADIUS;
        // The bitmap is larger than the view by the full padding. Example: a 100x120 view with
        // padding 12 gives a 112x132 bitmap with its content at (6, 6).
        final Bitmap b = Bitmap.createBitmap(
                getWidth() + padding, getHeight() + padding, Bitmap.Config.ARGB_8888);

        canvas.setBitmap(b);
        drawWithPadding(canvas, padding);
        mOutlineHelper.applyExtraThickExpensiveOutlineWithBlur(b, canvas, glowColor, outlineColor);
        // Detaches the bitmap so the shared temp canvas keeps no reference to it.
        canvas.setBitmap(null);

        return b;
    }

    /**
     * Draws this view into the provided Canvas, offset by half the padding
     * and clipped so that the text label is left out.
     */
    private void drawWithPadding(Canvas destCanvas, int padding) {
        final Rect clipRect = mTempRect;
        getDrawingRect(clipRect);

        // adjust the clip rect so that we don't include the text label
        clipRect.bottom = getExtendedPaddingTop() - 1 + getLayout().getLineTop(0);

        // Draw the View into the bitmap.
        // The translate of scrollX and scrollY is necessary to draw content on scrolled views.
        destCanvas.save();
        destCanvas.translate(-getScrollX() + padding / 2, -getScrollY() + padding / 2);
        // REPLACE discards any clip already set on the destination canvas.
        destCanvas.clipRect(clipRect, Region.Op.REPLACE);
        // This is this class's draw, so the decoration, badge and hide icon are part of the
        // outline too.
        draw(destCanvas);
        destCanvas.restore();
    }
    
    public void setHide(boolean isHide) {
        this.isHide = isHide;
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }
}
