/*
 * Checkbox preference whose row layout carries an extra hint label. The wanted visibility is
 * stored in a flag and applied to the label each time the row view is bound, while setHintVisible
 * changes only the label currently bound.
 */
package com.baidu.launcher.app;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.launcher.R;

/**
 * 带 NEW 标签提示的 CheckboxPreference
 */
public class NewHintCheckboxPreference extends CheckBoxPreference {

	private TextView hintView; // 提示文字的 textview
	private boolean hintShown = false;
	
	public NewHintCheckboxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initLayout();
	}

	public NewHintCheckboxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		initLayout();
	}

	public NewHintCheckboxPreference(Context context) {
		super(context);

		initLayout();
	}
	
	private void initLayout() {
		setLayoutResource(R.layout.new_hint_checkbox_preference);
	}
	/**
	 * 设置提示变量，在getView中生效
	 */
	public void setHintShown(boolean hintShown) {
		this.hintShown = hintShown;
	}
	/**
	 * 可直接使用此接口设置可见性
	 */
	public void setHintVisible(boolean visible) {
		// Does nothing before the first getView, since no label has been found yet. It also leaves
		// hintShown unchanged, so the next bind restores the flag's value.
		if (hintView != null)
			hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		final View view = super.getView(convertView, parent);
		
		hintView = (TextView) view.findViewById(R.id.new_hint);

		setHintVisible(hintShown);
		
		return view;
	}
}
