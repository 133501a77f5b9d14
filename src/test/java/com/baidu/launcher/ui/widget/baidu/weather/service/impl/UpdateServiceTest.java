/*
 * Checks UpdateService against a local weather stub. The stub's base URL goes into the
 * weather_server_url preference, and ForecastProvider is registered under its authority. The
 * service is then started twice, once for the forecast and once for PM2.5. Each run ends in a
 * broadcast, which awaitBroadcast finds by action, and its update_return bundle is checked
 * together with the rows the run left in ForecastCacheHelper's caches. The stub is stopped in the
 * finally block.
 */
package com.baidu.launcher.ui.widget.baidu.weather.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.launcher.stubs.WeatherStub;
import com.baidu.launcher.ui.widget.baidu.weather.db.ForecastCacheHelper;
import com.baidu.launcher.ui.widget.baidu.weather.provider.ForecastProvider;

import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /** The service fetches a city's forecast and PM2.5 from the weather server, stores them and broadcasts the end. */
    @Test
    public void fetchesForecastAndPmIntoProvider() throws Exception {
        // Serves the files under stubs/data/weather from a local server.
        WeatherStub stub = new WeatherStub(Paths.get("stubs/data/weather"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Registering the provider under this authority lets the service's writes and the
            // cache queries below resolve.
            Robolectric.setupContentProvider(ForecastProvider.class, "com.baidu.launcher.ui.widget.baidu.weather");
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("weather_server_url", stub.baseUrl()).commit();
            // The city travels as a Bundle under the cityCode extra; forceUpdate asks for a fetch
            // even if a cached entry exists.
            Bundle city = new Bundle();
            city.putString("locationCode", "1002");
            city.putBoolean("forceUpdate", true);
            start(new Intent("update_city").putExtra("cityCode", city));
            Bundle end = awaitBroadcast(context, "update_city_end");
            assertEquals("1002", end.getString("location_code"));
            assertTrue(end.getBoolean("update_result"));

            ContentValues row = ForecastCacheHelper.forecastCache(context).query("1002");
            assertEquals("Shanghai", row.getAsString("locationName"));
            JSONArray days = new JSONArray(row.getAsString("days"));
            assertEquals(4, days.length());
            // A sanity check on the parsed first day: its high must exceed its low.
            assertTrue(days.getJSONObject(0).getInt("high") > days.getJSONObject(0).getInt("low"));

            start(new Intent("update_pm").putExtra("cityCode", city));
            end = awaitBroadcast(context, "update_pm_end");
            assertTrue(end.getBoolean("update_result"));
            assertEquals(1000, end.getInt("error"));
            int pm = ForecastCacheHelper.pmCache(context).query("1002").getAsInteger("pm25");
            // Accepts a PM2.5 value from 40 up to, but not including, 70.
            assertTrue(pm >= 40 && pm < 70);
        } finally {
            stub.stop();
        }
    }

    /**
     * One create and one start command per call, then a main-looper idle to run what the start
     * posted; the network work may still be running on other threads afterwards.
     */
    private static void start(Intent intent) {
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, scanning from newest to oldest. The first match
     * is removed from the list as read, and its update_return bundle is returned.
     */
    private static Bundle awaitBroadcast(Context context, String action) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (int k = sent.size() - 1; k >= 0; k--) { // by index: the service's threads may add meanwhile
                Intent intent = sent.get(k);
                if (action.equals(intent.getAction())) {
                    sent.remove(k);
                    return intent.getBundleExtra("update_return");
                }
            }
            Thread.sleep(50);
        }
        // Reached only when no broadcast with this action was seen within the whole polling
        // window.
        throw new AssertionError("no " + action);
    }
}
