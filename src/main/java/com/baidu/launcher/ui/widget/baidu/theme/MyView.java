package com.baidu.launcher.ui.widget.baidu.theme;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.launcher.R;

public class MyView extends NodeView{
	private FanDrawer fan;

	public MyView(Context context) {
		super(context);
		addFan();
	}
	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addFan();
	}
	public MyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addFan();
	}
	
	/**
	 * Runs after NodeView's constructor, so the node list already exists when the fan is added. It
	 * is named apart from NodeView's private init.
	 */
	private void addFan(){
		fan=new FanDrawer(getContext());
		addNode(fan);
	}
	public void openFan(){
		fan.open();
		invalidate();
	}
	
	public void closeFan(){
		fan.close();
		invalidate();
	}
	
	// location: 0 top, 1 left top, 2 right top, 3 left bottom, 4 right bottom, otherwise center
	public void setFanType(int location)
	{
		// Uses the current laid-out size, which is 0 by 0 before layout. Any location outside 0–4,
		// including 5, takes the default branch.
		int widthSize = this.getWidth();
		int heightSize = this.getHeight();
		
		switch (location)
		{
			case 1:
				fan.loadBackground(getContext(),R.drawable.theme_popup_left_top_bg, widthSize, heightSize);
				fan.setDirection(2);
				break;
			case 2:
				fan.loadBackground(getContext(),R.drawable.theme_popup_right_top_bg, widthSize, heightSize);
				fan.setDirection(5);
				break;
			case 3:
				fan.loadBackground(getContext(),R.drawable.theme_popup_left_bg, widthSize, heightSize);
				fan.setDirection(1);
				break;
			case 4:
				fan.loadBackground(getContext(),R.drawable.theme_popup_right_bg, widthSize, heightSize);
				fan.setDirection(4);
				break;
			case 0:
				fan.loadBackground(getContext(),R.drawable.theme_popup_top_bg, widthSize, heightSize);
				fan.setDirection(3);
				break;
			default:		
				fan.loadBackground(getContext(),R.drawable.theme_popup_buttom_bg, widthSize, heightSize);
				fan.setDirection(0);
				break;
		}
	}

}
