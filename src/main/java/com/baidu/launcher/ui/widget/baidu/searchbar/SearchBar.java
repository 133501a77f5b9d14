/*
 * A frame with three child views for text, voice and category search. After inflation each view
 * sends its clicks here, and the handler asks the SearchBarManager singleton to launch with mode
 * 0, 1 or 2, then records a click statistic. As a launcher widget it reports an open stat when
 * launched and a hidden stat when removed for good; its other lifecycle callbacks do nothing.
 */
package com.baidu.launcher.ui.widget.baidu.searchbar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.ui.widget.baidu.WidgetListener;

public class SearchBar extends FrameLayout implements
		View.OnClickListener, WidgetListener {

	private View voiceSearchView;
	private View textSearchView;
	private View categorySearchView;

	protected Context context;

	public SearchBar(Context context) {
		super(context);
		this.context = context;
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void onIntentReceived(Intent intent) {
	}

	@Override
	public void onItemAttached(LauncherItem item) {
	}

	@Override
	public void onItemLaunched(LauncherItem item, Intent intent) {
		StatsReporter.reportSearchOpened(getContext());
	}

	@Override
	public void onItemRemoved(LauncherItem item, boolean rollback) {
		// A rollback removal is not counted as the user hiding the search bar.
		if (!rollback) {
			StatsReporter.reportSearchHidden(getContext());
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onClick(View v) {
		if (v == textSearchView) {
			SearchBarManager.getInstance().launch(context, 0);
		} else if (v == voiceSearchView) {
			SearchBarManager.getInstance().launch(context, 1);
		} else if (v == categorySearchView) {
			SearchBarManager.getInstance().launch(context, 2);
		}
		// This runs after the branch, so any click reaching this listener is counted, even one
		// matching none of the three views.
		StatsReporter.reportSearchClicked(getContext());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// All three ids must exist in the inflated layout, since findViewById returns null for a
		// missing id and the following setOnClickListener call would then throw.
		textSearchView = findViewById(R.id.text_search);
		textSearchView.setOnClickListener(this);
		voiceSearchView = findViewById(R.id.voice_search);
		voiceSearchView.setOnClickListener(this);
		categorySearchView = findViewById(R.id.category_search);
		categorySearchView.setOnClickListener(this);
	}

}
