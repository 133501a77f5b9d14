/*
 * Shows a screen without a title bar: two text tabs above a ViewPager whose pages come from a
 * FeedbackPagerAdapter built on the support fragment manager. Each tab and the pager get their own
 * listener object, and each listener receives this activity.
 */
package com.baidu.launcher.feedback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.baidu.launcher.R;

public class UserFeedBackFragmentActivity extends FragmentActivity {

	TextView feedbackTab;
	TextView commonQuestionTab;
	ViewPager pager;
	
	FeedbackFormFragment feedbackFragment;
	CommonQuestionFragment questionFragment;
	
	/**
	 * Starts at the first page, index 0.
	 */
	int currentPage = 0;
	
	private FeedbackPagerAdapter pagerAdapter;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_commonquestion);
		
		feedbackTab = (TextView)findViewById(R.id.feedback);
		feedbackTab.setOnClickListener(new FeedbackTabClickListener(this));
		commonQuestionTab = (TextView)findViewById(R.id.commonquestion);
		commonQuestionTab.setOnClickListener(new CommonQuestionClickListener(this));
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setOnPageChangeListener(new PagerChangeListener(this));
		pagerAdapter = new FeedbackPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only forwards to the default dispatch, so touch handling is unchanged.
		return super.dispatchTouchEvent(ev);
	}

}
