package com.baidu.launcher;

/**
 * Attribute sets that views read by index with obtainStyledAttributes. Each is aapt's array from
 * the declare-styleable of the same name in res/values/common.xml, ordered as the readers' indexes.
 */
public final class Styleables {

    /** 0 maxAppCellCountX, 1 maxAppCellCountY, 2/3 widget cell width/height gap, 4/5 widget count x/y. */
    public static final int[] AppsCustomizePagedView = R.styleable.AppsCustomizePagedView;

    /** Screen-preview grid: 0 top padding, 1 bottom padding, 2 horizontal padding, 3 width gap, 4 height gap. */
    public static final int[] CellLayout = R.styleable.CellLayout;

    /** 0 dot width, 1 dot height, 2 gap between dots. */
    public static final int[] Indicator = R.styleable.Indicator;

    /** 0 android:textAppearance, 1 android:textSize. */
    public static final int[] TextAppearance = R.styleable.TextAppearance;

    /** 0 pagesPerScreen. */
    public static final int[] ThumbnailGroup = R.styleable.ThumbnailGroup;

    private Styleables() {
    }
}
