/*
 * Plain preference row with a hint label and a trailing icon. Each setter stores the wanted
 * visibility and applies it at once to whatever views are bound, and getView reapplies both flags
 * to the freshly bound row, so the state carries over when the list rebinds a row. By default the
 * text is hidden and the icon shown.
 */
package com.baidu.launcher.app;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;

/**
 * 带 NEW 标签提示的 Preference
 */
public class NewHintDescendantsPreference extends Preference {

	private TextView hintText; // 提示文字的 textview
	private ImageView moreIcon;
	
	private boolean textHintShown = false;
	private boolean iconShown = true;
	
	public NewHintDescendantsPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initLayout();
	}

	public NewHintDescendantsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		initLayout();
	}

	public NewHintDescendantsPreference(Context context) {
		super(context);

		initLayout();
	}
	
	private void initLayout() {
		setLayoutResource(R.layout.desktop_setting_preference);
	}
	
	/**
	 * hintText and moreIcon are null until the first getView, so calls made earlier only update
	 * the flags.
	 */
	private void setTextVisible(boolean visible) {
		if (hintText != null) {
			hintText.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	private void setIconVisible(boolean visible) {
		if (moreIcon != null) {
			moreIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setTextHintShown(boolean shown) {
		textHintShown = shown;
		setTextVisible(textHintShown);
	}
	
	public void setIconShown(boolean shown) {
		iconShown = shown;
		setIconVisible(iconShown);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		final View view = super.getView(convertView, parent);
		
		DebugLog.trace();
		
		// Either lookup returns null if the layout lacks that id, and the visibility helpers then
		// skip that view.
		hintText = (TextView) view.findViewById(R.id.new_hint);
		moreIcon = (ImageView) view.findViewById(R.id.moreIcon);
		
		setTextVisible(textHintShown);
		setIconVisible(iconShown);
		
		return view;
	}
}
