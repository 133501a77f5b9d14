/*
 * Drives the weather widget's city screen end to end against a WeatherStub serving
 * stubs/data/weather. The launcher comes from WeatherWidgetTest.start and the widget is placed
 * from the widgets tab. Each visit to the city screen is made by tapping the widget's location
 * label, then building the activity from the intent that tap started. Before a label is read, the
 * main looper is idled so that work posted by a click has run. The stub is stopped in finally, so
 * its server ends even when an assertion fails.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.stubs.WeatherStub;
import com.baidu.launcher.ui.editview.EditViewTest;
import com.baidu.launcher.ui.widget.baidu.BaiduWidgetView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetLocationActivityTest {

    /**
     * With no position the placed weather widget says it is locating; a tap on that label
     * opens the city screen, whose auto-locate keeps it locating; opened again, it offers the
     * popular cities, says when a name matches no city, finds a city by name, and the picked one
     * is shown on the widget, and stays there when auto-locate is chosen next.
     */
    @Test
    public void cityLabelOpensCityScreenWhosePickReachesTheWidget() throws Exception {
        // The stub is built before start because start writes stub.baseUrl() into the weather
        // server setting.
        WeatherStub stub = new WeatherStub(Paths.get("stubs/data/weather"));
        try {
            Launcher launcher = WeatherWidgetTest.start(stub);
            // Index 7 goes to both tapWidgetEntry and homeWidget, so the frame read back is the
            // one just placed.
            EditViewTest.tapWidgetEntry(launcher, 7);
            BaiduWidgetView frame = EditViewTest.homeWidget(launcher, 7);
            // No last known location is set in this test, so the label must hold the default
            // locationdefault string.
            String locating = launcher.getString(R.string.locationdefault);
            assertEquals(locating, WeatherWidgetTest.text(frame, R.id.location));

            SetLocationActivity activity = openCityScreen(launcher, frame);
            // Auto-locate with still no position must leave the label at the locating text once
            // the looper has run what the click posted.
            activity.findViewById(R.id.auto_location).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(locating, WeatherWidgetTest.text(frame, R.id.location));

            // Each openCityScreen call taps the label again and builds a fresh activity; the
            // earlier one is not reused.
            activity = openCityScreen(launcher, frame);
            GridView popular = activity.findViewById(R.id.popular_list);
            // Six popular cities are expected in the grid, so changing the list behind the adapter
            // changes this count.
            assertEquals(6, popular.getAdapter().getCount());
            // A name that matches no city says so and leaves no cursor open.
            ((EditText) activity.findViewById(R.id.search_city_input)).setText("zzz");
            assertEquals(View.VISIBLE, activity.findViewById(R.id.search_city_fail).getVisibility());
            // ShadowCloseGuard records objects that were never closed. If a creation stack passes
            // through searchCities, the failed "zzz" search left its cursor open.
            for (Throwable open : ShadowCloseGuard.getErrors()) {
                for (StackTraceElement at : open.getStackTrace()) {
                    assertFalse(at.getMethodName().equals("searchCities"));
                }
            }
            ((EditText) activity.findViewById(R.id.search_city_input)).setText("guang");
            ListView list = activity.findViewById(R.id.search_list);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(1, list.getAdapter().getCount());
            // performItemClick needs a row view, so getView with a null convertView makes one for
            // position 0, with 0 as its id. Picking a city must finish the activity.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertTrue(activity.isFinishing());
            // The widget label is only checked after the main looper has run what the pick posted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Guangzhou", WeatherWidgetTest.text(frame, R.id.location));
            // Auto-locate again: the last city stays until a position gives the next.
            openCityScreen(launcher, frame).findViewById(R.id.auto_location).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Guangzhou", WeatherWidgetTest.text(frame, R.id.location));
        } finally {
            stub.stop();
        }
    }

    /**
     * Taps the widget's location label as a user would and takes the intent the launcher started.
     * It then builds SetLocationActivity with that intent, and setup() takes it through create,
     * start and resume. getNextStartedActivity consumes the intent, so every call needs its own
     * tap.
     */
    private static SetLocationActivity openCityScreen(Launcher launcher, BaiduWidgetView frame) {
        EditViewTest.tap(launcher, frame.findViewById(R.id.location));
        Intent started = shadowOf(launcher.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SetLocationActivity.class, started).setup().get();
    }
}
