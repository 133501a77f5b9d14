package com.baidu.launcher.ui.widget.baidu.searchbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {

    /** W2: the text, voice and category views start the search app's three screens; the empty bar offers its download. */
    @Test
    public void viewsStartSearchIntents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View bar = LayoutInflater.from(activity).inflate(R.layout.widget_search_bar, null);
        bar.findViewById(R.id.text_search).performClick();
        assertEquals("com.baidu.searchbox.SearchActivity", next(activity).getComponent().getClassName());
        bar.findViewById(R.id.voice_search).performClick();
        assertEquals("com.baidu.quicksearchbox.baiduvoice.VoiceActivity", next(activity).getComponent().getClassName());
        bar.findViewById(R.id.category_search).performClick();
        Intent category = next(activity);
        assertEquals("com.baidu.searchbox.MainActivity", category.getComponent().getClassName());
        assertEquals("yi_fixedbox_box", category.getStringExtra("search_source"));

        LayoutInflater.from(activity).inflate(R.layout.widget_search_bar_empty, null).performClick();
        assertEquals("market://details?id=com.baidu.searchbox", next(activity).getDataString());
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }
}
