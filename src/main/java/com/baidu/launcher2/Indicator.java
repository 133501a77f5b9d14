/*
 * Row of page dots, one ImageView per screen, with image level 1 for the current screen and 0 for
 * the rest. Each dot gets the fixed size from the indicatorWidth and indicatorHeight attributes.
 * The row is centred, with indicatorGap between dots. Tapping a dot selects it and asks the
 * ViewManager's workspace to snap to that screen.
 */
package com.baidu.launcher2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.homeview.Workspace;
import com.baidu.launcher.ui.manager.ViewManager;

public class Indicator extends ViewGroup {
    static final boolean DBG = false;

    @SuppressWarnings({ "UnusedDeclaration" })
    public Indicator(Context context) {
        this(context, null);
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Indicator, defStyle, 0);

        // Each is -1 when not set.
        mWidth = a.getDimensionPixelSize(R.styleable.Indicator_indicatorWidth, -1);
        mHeight = a.getDimensionPixelSize(R.styleable.Indicator_indicatorHeight, -1);
        mGap = a.getDimensionPixelSize(R.styleable.Indicator_indicatorGap, -1);

        a.recycle();
        setAlwaysDrawnWithCacheEnabled(false);
    }

    public void addScreen() {
        // New dots are appended at the end and start unselected, and delScreen removes the last
        // one, so a dot's index is its screen number.
        final ImageView iv = new ImageView(mContext);
        iv.setImageResource(R.drawable.home_indicator);
        iv.setImageLevel(0);
        addView(iv);
    }

    public void delScreen() {
        if (getChildCount() >= 1)
            removeViewAt(getChildCount() - 1);
    }

    public void setCurrentScreen(int screenNum) {
        // An out-of-range index leaves every dot as it was.
        if (screenNum >= 0 && screenNum < getChildCount()) {
            for (int i = 0; i < getChildCount(); i++) {
                final ImageView iv = (ImageView)getChildAt(i);
                if (i == screenNum)
                    iv.setImageLevel(1);
                else
                    iv.setImageLevel(0);
            }
        }
    }

    public void setLauncher(ViewManager launcher) {
        mLauncher = launcher;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;

        case MotionEvent.ACTION_MOVE:
            break;

        case MotionEvent.ACTION_UP:
            final int x = (int)ev.getX();
            final View c0 = getChildAt(0);
            if (c0 == null)
                return false;
            final int x0 = c0.getLeft();
            if (x < x0)
                return false;
            // The index is the offset from the first dot's left edge divided by the dot pitch.
            // With the first dot at 100, width 10 and gap 6, x 135 gives 35 / 16 = 2. A tap in a
            // gap maps to the dot before it, and a tap past the last dot fails the count check.
            final int screen = ((x - x0) / (mWidth + mGap));
            if (screen < getChildCount()) {
                setCurrentScreen(screen);
                snapToScreen(screen);
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            break;
        }
        // Events are consumed, so the up that follows a down reaches this view.
        return true;
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    void snapToScreen(int whichScreen) {
        // Without a launcher, a tap only updates the dots.
        if (mLauncher != null) {
            final Workspace w = mLauncher.getWorkspace();
            w.snapToScreen(whichScreen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both exact and at-most modes are taken as the full size offered by the parent.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("AppDock cannot have UNSPECIFIED dimensions");
        }

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);

            // Every dot is forced to exactly mWidth by mHeight, whatever the image's own size.
            final int childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
            final int childheightMeasureSpec =
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        if (count > 0) {
            int startX = 0, startY = 0;
            // The row is centred. With width 200, three dots of 10 and gap 6, startX = (200 - 30 -
            // 12) / 2 = 79. A row wider than the view starts at 0 and runs off to the right.
            startX = (getWidth() - mWidth * count - (count - 1) * mGap) / 2;
            startY = (getHeight() - mHeight) / 2;

            if (startX <= 0)
                startX = 0;
            if (startY <= 0)
                startY = 0;

            int currentX = startX;
            int currentY = startY;
            
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                // Gone dots take no slot, so the dots after them shift left.
                if (child.getVisibility() != View.GONE) {
                    child.layout(currentX, currentY, currentX + mWidth, currentY + mHeight);
                    currentX = currentX + mWidth + mGap;
                }
            }
        }
    }

    private ViewManager mLauncher;
    private int mWidth;
    private int mHeight;
    private int mGap;
}
