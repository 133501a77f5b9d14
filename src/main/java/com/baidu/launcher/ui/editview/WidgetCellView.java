/*
 * Draws a 4x4 grid of cell bitmaps over its image: the top-left spanX by spanY cells use the
 * foreground bitmap and the rest use the background bitmap, showing the cells a widget spans.
 * Nothing extra is drawn until fillCells has marked at least one cell.
 */
package com.baidu.launcher.ui.editview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.launcher.config.BitmapLoader;

public class WidgetCellView extends ImageView {

    private Context        context;
    /**
     * cells[x][y], where x is the column and y the row.
     */
    private final boolean[][] cells;
    /**
     * Set once any cell is filled and never cleared, so from then on the grid is drawn on every
     * draw.
     */
    private boolean            hasContent;

    public WidgetCellView(Context context) {
        super(context);
        this.cells = new boolean[4][4];
        this.hasContent = false;
        this.context = context;
    }

    public WidgetCellView(Context context,
                                        AttributeSet attrs) {
        super(context, attrs);
        this.cells = new boolean[4][4];
        this.hasContent = false;
        this.context = context;
    }

    public WidgetCellView(Context context,
                                        AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.cells = new boolean[4][4];
        this.hasContent = false;
        this.context = context;
    }

    public void fillCells(int spanX, int spanY) {
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                // Spans above 4 fill the whole row or column; spans of 0 or less fill nothing.
                if (x < spanX && y < spanY) {
                    cells[x][y] = true;
                    this.hasContent = true;
                } else {
                    cells[x][y] = false;
                }
            }
        }

        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.hasContent) {
            final Bitmap cellBackground =
                    BitmapLoader.getCellBackground(context);
            final Bitmap cellForeground =
                    BitmapLoader.getCellForeground(context);
            // A 2 px border and three 2 px gaps: a measured width of 100 gives width 96 and
            // cellWidth (96 - 6) / 4 = 22, so columns start at 2, 26, 50 and 74.
            int width  = getMeasuredWidth() - 4;
            int height = getMeasuredHeight() - 4;
            int cellWidth = (width - 6) / 4;
            int cellHeight = (height - 6) / 4;
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);

            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 4; y++) {
                    canvas.save();
                    canvas.translate(2 + x * cellWidth + 2 * x,
                            2 + y * cellHeight + 2 * y);
                    // A null source rect stretches the whole bitmap over the cell.
                    canvas.drawBitmap((cells[x][y]) ? cellForeground :
                            cellBackground, null, new Rect(0, 0, cellWidth, cellHeight), p);
                    canvas.restore();
                }
            }
        }
    }
}
