package com.baidu.launcher.ui.widget.baidu.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.widget.baidu.weather.provider.ForecastProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetLocationActivityTest {

    /** W10: popular cities are offered; a search finds a city by name, and picking it broadcasts the choice. */
    @Test
    public void searchesCityAndBroadcastsChoice() {
        Robolectric.setupContentProvider(ForecastProvider.class, "com.baidu.launcher.ui.widget.baidu.weather");
        SetLocationActivity activity = Robolectric.buildActivity(SetLocationActivity.class).setup().get();
        GridView popular = activity.findViewById(R.id.popular_list);
        assertEquals(6, popular.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.search_city_input)).setText("guang");
        ListView list = activity.findViewById(R.id.search_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);

        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent choice = sent.get(sent.size() - 1);
        assertEquals("location_changed_message", choice.getAction());
        Bundle city = choice.getBundleExtra("location_update");
        assertEquals("1003", city.getString("location_code"));
        assertEquals("Guangzhou", city.getString("location_name"));
        assertTrue(activity.isFinishing());
    }
}
