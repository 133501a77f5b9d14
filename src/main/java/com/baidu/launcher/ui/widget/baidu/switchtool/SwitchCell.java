/*
 * One inflated tile of the switch bars. After inflation it finds its title view and sends clicks
 * and long clicks to listener objects built around itself, while the owning bar gives it a
 * CellActionListener. Helpers let callers change a child's background or text by id.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.launcher.R;

public class SwitchCell extends RelativeLayout {
	
	private boolean shortcut;
	private TextView titleView;
	
	CellActionListener userActionListener;

	public SwitchCell(Context context) {
		super(context);
	}

	public SwitchCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * A missing id is ignored, so a layout without that child is left unchanged.
	 */
	public void setChildBackground(int resourceId, int backgroundId) {
        View child = findViewById(resourceId);
        if (child != null) {
            child.setBackgroundResource(backgroundId);
        }
    }

    public void setChildText(int resourceId, int titleId) {
        // The cast assumes the child is a TextView, and titleId is a string resource id.
        TextView child = (TextView) findViewById(resourceId);
        if (child != null) {
            child.setText(titleId);
        }
    }
    
    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.switch_title);
		setOnClickListener(new CellClickListener(this));

		setOnLongClickListener(new CellLongClickListener(this));
	}

	public void setShortcut(boolean shortcut) {
		this.shortcut = shortcut;
	}

	/**
	 * This needs onFinishInflate to have run, since titleView is found there; GONE frees the
	 * title's space instead of leaving a gap.
	 */
	public void setTitleVisible(boolean visible) {
		if (visible) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}
	
	void setUserActionListener(CellActionListener listener) {
		userActionListener = listener;
	}
}
