/*
 * Tests the weather widget placed on the home screen and its BrownianMotionView. It also holds
 * helpers that SetLocationActivityTest uses as well. start prepares the launcher against a
 * WeatherStub. runService plays the system's part by starting UpdateService with the intent the
 * widget asked for. await polls a label until it has text, and text reads a label. Results of an
 * update are awaited by sleeping and idling the main looper in turns, so work finished off the
 * test thread has time to post to the widget.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.baidu.launcher.BackgroundTestSupport;
import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.stubs.WeatherStub;
import com.baidu.launcher.ui.editview.EditViewTest;
import com.baidu.launcher.ui.widget.baidu.BaiduWidgetView;
import com.baidu.launcher.ui.widget.baidu.weather.manager.ClockManager;
import com.baidu.launcher.ui.widget.baidu.weather.manager.WeatherManager;
import com.baidu.launcher.ui.widget.baidu.weather.provider.ForecastProvider;
import com.baidu.launcher.ui.widget.baidu.weather.service.impl.UpdateService;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherWidgetTest {

    /**
     * The widget placed from the widgets tab shows the time and date, finds the city of the
     * device's position and shows its forecast and PM2.5 from the weather server.
     */
    @Test
    public void showsClockAndForecastOfLocatedCity() throws Exception {
        WeatherStub stub = new WeatherStub(Paths.get("stubs/data/weather"));
        try {
            Launcher launcher = start(stub);
            // A network-provider last known location of 31.2, 121.5 is set before the widget is
            // placed, and the update later names this position Shanghai.
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLatitude(31.2);
            here.setLongitude(121.5);
            shadowOf((LocationManager) launcher.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
            EditViewTest.tapWidgetEntry(launcher, 7);
            BaiduWidgetView frame = EditViewTest.homeWidget(launcher, 7);
            // Date, week and the clock's minute2 image are filled as soon as the widget is placed,
            // before any service has run.
            assertFalse(text(frame, R.id.date).isEmpty());
            assertFalse(text(frame, R.id.week).isEmpty());
            assertNotNull(frame.findViewById(R.id.minute2).getBackground());

            // Robolectric only records the widget's request to start the update. runService starts
            // UpdateService with it, and await then waits for the temperature to appear.
            runService(launcher, "update_current");
            await(frame, R.id.temperature);
            assertEquals("Shanghai", text(frame, R.id.location));
            assertTrue(text(frame, R.id.temperature).endsWith("°C"));
            assertFalse(text(frame, R.id.dayonetemp).isEmpty());
            assertTrue(text(frame, R.id.updatetime).startsWith("Updated "));

            // PM2.5 comes from a separate action, so it needs a second service run and a second
            // wait.
            runService(launcher, "update_pm");
            await(frame, R.id.pmindex);
            assertTrue(text(frame, R.id.pmindex).startsWith("PM2.5:"));
        } finally {
            stub.stop();
        }
    }

    /**
     * The widget's motion view takes a background before it is attached, and a size of zero
     * when its parent collapses it.
     */
    @Test
    public void motionViewTakesBackgroundUnattachedAndZeroSize() {
        // The view is built with the application context and is never attached to a window.
        BrownianMotionView view = new BrownianMotionView(RuntimeEnvironment.getApplication());
        view.setBGResId(R.drawable.widget_weather_sun_background);
        view.layout(0, 0, 100, 100);
        // The second layout shrinks the width to zero, as a collapsing parent would. Drawing on a
        // 10 by 10 bitmap must then not throw, and that is the test's only check.
        view.layout(0, 0, 0, 100);
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    /**
     * The launcher, with the weather provider and the weather server setting pointing at the stub
     * (the weather singletons made again for this test's application, whose first widget starts
     * them).
     */
    static Launcher start(WeatherStub stub) throws Exception {
        // The singletons are reset so ones made for an earlier test's application are not reused.
        // widgetCount is a static field zeroed through reflection, so the next widget counts as
        // the first, which starts them again.
        BackgroundTestSupport.resetSingletons(WeatherManager.class, ClockManager.class);
        Field count = WeatherWidget.class.getDeclaredField("widgetCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        // ForecastProvider is registered under the weather authority before the launcher starts.
        Robolectric.setupContentProvider(ForecastProvider.class, "com.baidu.launcher.ui.widget.baidu.weather");
        Launcher launcher = LauncherTest.start();
        // The setting is written after the launcher starts but before any widget is placed. commit
        // is synchronous, so the next read sees the stub's URL.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit()
                .putString("weather_server_url", stub.baseUrl()).commit();
        return launcher;
    }

    /** Runs the update the widget asked for, as the system would start the service. */
    static void runService(Activity activity, String action) {
        // The main looper is idled first so that the widget's start request has been made. The
        // loop then skips started-service intents until one carries the wanted action, and it
        // stops at null when none is left.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        while (intent != null && !action.equals(intent.getAction())) {
            intent = shadowOf(activity.getApplication()).getNextStartedService();
        }
        // The service is created and then given onStartCommand with flags 0 and start id 1, as the
        // system would.
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    static void await(BaiduWidgetView frame, int id) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms, about ten seconds, and returns early once the label
        // has text. On timeout it returns silently, so the caller's next assertion is what fails.
        for (int i = 0; i < 200 && text(frame, id).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The id must name a TextView inside the frame, because the result is cast without a check.
     */
    static String text(BaiduWidgetView frame, int id) {
        return ((TextView) frame.findViewById(id)).getText().toString();
    }
}
