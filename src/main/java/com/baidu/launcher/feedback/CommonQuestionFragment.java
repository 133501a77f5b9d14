/*
 * Builds its page in code, not from a layout: one padded text view with the question text, wrapped
 * in a scroll view so long text can be scrolled.
 */
package com.baidu.launcher.feedback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.launcher.R;

/** The common questions page of the feedback screen: the questions with their answers. */
public class CommonQuestionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        // Padding is in raw pixels, not dp.
        text.setPadding(16, 16, 16, 16);
        text.setText(R.string.feedback_common_questions);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(text);
        return scroll;
    }
}
