/*
 * Turns a widget provider's minimum size in pixels into the number of home cells it spans in each
 * direction.
 */
package com.baidu.launcher.ui.widget.appwidget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.baidu.launcher.config.LauncherConfig;

/**
 * The cells a system widget takes on a home page.
 */
public class WidgetSizeUtil {
    /** A widget n cells wide may ask for up to n * 74 - 2 dp (the platform's sizing rule). */
    private static final int CELL_DP = 74;

    /** {spanX, spanY} for the widget's minimum size, at least 1 and at most the page's cells. */
    public static int[] getCellSpans(Context context, AppWidgetProviderInfo info) {
        // Pixel sizes are divided by density to get dp; with density 2, a minWidth of 220 px is
        // 110 dp.
        float density = context.getResources().getDisplayMetrics().density;
        return new int[] {
                span(info.minWidth / density, LauncherConfig.cellCountX),
                span(info.minHeight / density, LauncherConfig.cellCountY)
        };
    }

    private static int span(float dp, int max) {
        // For 110 dp: (110 + 2) / 74 ≈ 1.51, rounded up to 2 cells. That is then clamped to
        // between 1 and the page's cell count.
        int cells = (int) Math.ceil((dp + 2) / CELL_DP);
        return Math.max(1, Math.min(cells, max));
    }
}
