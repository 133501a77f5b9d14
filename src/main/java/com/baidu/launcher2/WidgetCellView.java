/*
 * Image view that paints a 4 by 4 grid of cell bitmaps, highlighting a block whose size is given
 * in rows and columns. drawCells sets the flags and requests a redraw, and draw paints one bitmap
 * for each cell.
 */
package com.baidu.launcher2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.launcher.config.BitmapLoader;

public class WidgetCellView extends ImageView{

	// 需要highlight的cell区域
	private final boolean[][] cells;

	private static final int COLUMN = 4;
	private static final int ROW = 4;

	public WidgetCellView(Context context) {
		super(context);
		
		cells = new boolean[ROW][COLUMN];
	}

	public WidgetCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		cells = new boolean[ROW][COLUMN];
	}

	public WidgetCellView(Context context, AttributeSet attrs) {
		super(context, attrs);

		cells = new boolean[ROW][COLUMN];
	}
	
	/**
	 * @params row 行数
	 * @params column 列数
	 * 
	 */
	public void drawCells(int row, int column){
		// Marks the top-left block of row by column cells and clears the rest. Example:
		// drawCells(2, 3) lights 6 cells; values above 4 are clipped, and 0 clears all cells.
		for(int i = 0; i < ROW; i++){
			for(int j = 0; j < COLUMN; j++){
				if(i < row && j < column){
					cells[i][j] = true;
				}else{
					cells[i][j] = false;
				}
			}
		}
		
		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		Bitmap bitmap = BitmapLoader.getCellBackground(mContext);
		Bitmap highlight = BitmapLoader.getCellForeground(mContext);
		
		// Four pixels come off each measured size before it is split into quarters. Example: a
		// width of 204 gives cells 50 wide, and integer division drops any remainder.
		int width = this.getMeasuredWidth() - 4;
		int height = this.getMeasuredHeight() - 4;
		
		int cellWidth = width / 4;
		int cellHeight = height / 4;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);	
		for(int i = 0; i < ROW; i++){
			for(int j = 0; j < COLUMN; j++){
				int left = i * cellWidth;
				int top = j * cellHeight;
				// Each whole bitmap is scaled into its cell rectangle, because the source
				// rectangle is null.
				canvas.drawBitmap(cells[i][j] ? highlight : bitmap, null, new Rect(left, top, left+cellWidth, top+cellHeight), paint);
			}
		}
	}
}
