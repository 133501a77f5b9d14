/*
 * Turns a tap on the search bar into the launch of an external search activity, with the target
 * chosen by search type. onFinishInflate makes the bar its own click listener, and onClick maps
 * the tapped view to a type. startSearch then builds an explicit intent with the new-task flag and
 * a search source extra, and shows a toast when the launch fails.
 */
package com.baidu.launcher2;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.launcher.R;

public class SearchBar extends FrameLayout implements View.OnClickListener {
    /**
     * Search types passed from onClick to startSearch; any value other than voice or category
     * falls through to the text branch.
     */
    private static final int SEARCH_TYPE_TEXT = 0;
    private static final int SEARCH_TYPE_VOICE=1;
    private static final int SEARCH_TYPE_CATEGORY=2;

    private View voiceButton;
    private View categoryButton;
    public SearchBar(Context context) {
        super(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The bar registers only itself in onFinishInflate, so clicks arriving through that
        // registration take this branch.
        if (v == this){
        	startSearch(SEARCH_TYPE_TEXT);
        } else if(v == voiceButton){
        	startSearch(SEARCH_TYPE_VOICE);
        }
        else if(v==categoryButton){
            startSearch(SEARCH_TYPE_CATEGORY);
        }
    }

    private void startSearch(int type) {
        Intent intent=new Intent();

        intent.addCategory("android.intent.category.DEFAULT");
        // The new-task flag lets the activity start from the view's context, which need not be an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (type == SEARCH_TYPE_VOICE) {
            intent.setClassName("com.baidu.quicksearchbox", "com.baidu.quicksearchbox.baiduvoice.VoiceActivity");
        }else if(type==SEARCH_TYPE_CATEGORY){
            intent.setClassName("com.baidu.searchbox","com.baidu.searchbox.MainActivity");
            intent.putExtra("GridViewScrolledDown",true);
            intent.putExtra("search_source", "yi_fixedbox_box");
        }else {
            intent.setClassName("com.baidu.searchbox", "com.baidu.searchbox.SearchActivity");
            intent.putExtra("search_source", "yi_fixedbox_box");
        }
        try {
            // Any exception from the launch, such as the target package not being installed, ends
            // in a short toast rather than a crash.
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
