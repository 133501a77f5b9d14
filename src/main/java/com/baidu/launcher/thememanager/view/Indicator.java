/*
 * A row of page dots that this view lays out itself. setDetail supplies the context, setIndicator
 * builds count ImageViews on the detail_indicator drawable, and setCurrentDetail marks one of them
 * by its image level. onMeasure forces every child to itemWidth by itemHeight and takes the size
 * the parent offers, and onLayout centres the row with itemGap between dots. Item sizes come from
 * dimension resources scaled by a screen density that is read once and kept in a static field for
 * all instances.
 */
package com.baidu.launcher.thememanager.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.launcher.R;

/**
 * 不能独立处理attr,width,height属性 它们均应由布局文件控制
 */
public class Indicator extends ViewGroup {
    /**
     * Shared by all instances; 0 means it has not been read yet, so the first constructor to run
     * fills it in.
     */
    public static float density = 0;
    private Context context;
    private int itemHeight;
    private int itemWidth;
    private int itemGap;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Activity activity;
        if (density == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            // The first instance must be created with an Activity context, or this cast fails;
            // later instances skip this branch.
            activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        }
        // Each size is the resource's pixel size times density, truncated to int.
        itemHeight = (int) (density * context.getResources().getDimensionPixelSize(
                R.dimen.indicator_height_theme));
        itemWidth = (int) (density * context.getResources().getDimensionPixelSize(
                R.dimen.indicator_width_theme));
        itemGap = (int) (density * context.getResources().getDimensionPixelSize(
                R.dimen.indicator_gap_theme));
        setAlwaysDrawnWithCacheEnabled(false); // 关闭CacheDrawing
    }

    /**
     * 移除所有指示器
     */
    private void removeAllIndicators() {
        // The count is read once and index 0 is removed that many times, because each removal
        // shifts the remaining children down.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            removeViewAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        if (count > 0) {
            // Example: width 300, itemWidth 20, itemGap 10 and 3 dots give (300 - 60 - 20) / 2 =
            // 110, so the dots start at 110, 140 and 170. A row wider than the view is clamped to
            // start at 0.
            int l = (getWidth() - itemWidth * count - (count - 1) * itemGap) / 2;
            int t = (getHeight() - itemHeight) / 2;
            l = l > 0 ? l : 0;
            t = t > 0 ? t : 0;
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                // Gone children get no slot and do not advance l.
                if (view.getVisibility() != View.GONE) {
                    view.layout(l, t, l + itemWidth, t + itemHeight);
                    l += itemWidth + itemGap;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The view therefore cannot be measured in a parent that passes UNSPECIFIED, such as a
        // scroll view along its scroll axis.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED)
            throw new RuntimeException("AppDock cannot have UNSPECIFIED dimensions");
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
        // The offered sizes are used as they are, whatever the mode, so the dots never change the
        // view's own size.
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * 设置当前选中的指示器
     * 
     * @param currentDetail
     */
    public void setCurrentDetail(int currentDetail) {
        // Out-of-range indexes are ignored and leave the current marking as it is.
        if (currentDetail < 0 || currentDetail >= getChildCount()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because setIndicator only adds ImageViews.
            ImageView iv = (ImageView) getChildAt(i);
            if (i == currentDetail) {
                iv.setImageLevel(1);
            } else {
                iv.setImageLevel(0);
            }
        }
    }

    public void setDetail(Context context) {
        this.context = context;
    }

    /**
     * 设置指示器
     * 
     * @param count 要显示指示器的个数
     */
    public void setIndicator(int count) {
        // Without an earlier setDetail call this does nothing, not even clear the old dots. Each
        // call replaces all dots, and every dot stays at level 0 until setCurrentDetail runs.
        if (context != null) {
            removeAllIndicators();
            for (int i = 0; i < count; i++) {
                ImageView iv = new ImageView(context);
                iv.setImageResource(R.drawable.detail_indicator);
                iv.setImageLevel(0);
                addView(iv);
            }
        }
    }
}
