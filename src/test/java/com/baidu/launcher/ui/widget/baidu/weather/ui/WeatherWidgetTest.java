package com.baidu.launcher.ui.widget.baidu.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.stubs.WeatherStub;
import com.baidu.launcher.ui.widget.baidu.BaiduWidgetView;
import com.baidu.launcher.ui.widget.baidu.weather.provider.ForecastProvider;
import com.baidu.launcher.ui.widget.baidu.weather.service.impl.UpdateService;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {

    /** W9: the widget shows the time and date; after a city is picked, the forecast and PM2.5 fetched from the weather server. */
    @Test
    public void showsClockAndForecastAfterUpdate() throws Exception {
        WeatherStub stub = new WeatherStub(Paths.get("stubs/data/weather"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Robolectric.setupContentProvider(ForecastProvider.class, "com.baidu.launcher.ui.widget.baidu.weather");
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("weather_server_url", stub.baseUrl()).commit();
            BaiduWidgetView frame = new BaiduWidgetView(activity);
            LauncherItem item = new LauncherItem(7);
            frame.setTag(item);
            LayoutInflater.from(activity).inflate(R.layout.widget_weather, frame);
            activity.setContentView(frame);
            frame.bind(item);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(text(frame, R.id.date).isEmpty());
            assertFalse(text(frame, R.id.week).isEmpty());
            assertNotNull(frame.findViewById(R.id.minute2).getBackground());

            Bundle city = new Bundle();
            city.putString("location_code", "1002");
            city.putString("location_name", "Shanghai");
            activity.sendBroadcast(new Intent("location_changed_message").setPackage("com.baidu.launcher")
                    .putExtra("location_update", city));
            runService(activity, "update_city");
            await(frame, R.id.temperature);
            assertEquals("Shanghai", text(frame, R.id.location));
            assertTrue(text(frame, R.id.temperature).endsWith("°C"));
            assertFalse(text(frame, R.id.dayonetemp).isEmpty());
            assertTrue(text(frame, R.id.updatetime).startsWith("Updated"));

            runService(activity, "update_pm");
            await(frame, R.id.pmindex);
            assertTrue(text(frame, R.id.pmindex).startsWith("PM2.5:"));
        } finally {
            stub.stop();
        }
    }

    /** Runs the update the widget asked for, as the system would start the service. */
    private static void runService(Activity activity, String action) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        while (intent != null && !action.equals(intent.getAction())) {
            intent = shadowOf(activity.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    private static void await(BaiduWidgetView frame, int id) throws InterruptedException {
        for (int i = 0; i < 200 && text(frame, id).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(BaiduWidgetView frame, int id) {
        return ((TextView) frame.findViewById(id)).getText().toString();
    }
}
