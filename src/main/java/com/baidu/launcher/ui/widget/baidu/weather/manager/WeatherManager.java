/*
 * Singleton tying the widgets to the weather: initialize registers one receiver, requestUpdate
 * starts UpdateService for the picked city or for the last known position, and handle turns each
 * end broadcast of the service into observer calls with data read back from the cache tables. The
 * current city lives in the "weather" preferences as a code, a name and a manual flag. A
 * successful forecast end also asks for PM2.5, and the PM end closes the chain.
 */
package com.baidu.launcher.ui.widget.baidu.weather.manager;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.baidu.launcher.ui.widget.baidu.weather.db.ForecastCacheHelper;
import com.baidu.launcher.ui.widget.baidu.weather.model.CityItem;
import com.baidu.launcher.ui.widget.baidu.weather.model.ForecastResult;
import com.baidu.launcher.ui.widget.baidu.weather.model.PmResult;
import com.baidu.launcher.ui.widget.baidu.weather.service.impl.UpdateService;
import com.baidu.launcher.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The weather of the current city for the widgets: the city is the one picked on the city screen
 * (location_changed_message) or else the one found from the device's last known position. Updates
 * go through UpdateService; its end broadcasts bring the stored forecast and PM2.5 to the
 * observers.
 */
public class WeatherManager {
    /**
     * Built from the application context at the first getInstance, so all callers share one list
     * of observers.
     */
    private static WeatherManager instance;
    private final Context context;
    private final ArrayList<WeatherObserver> observers = new ArrayList<WeatherObserver>();
    private boolean initialized;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handle(intent);
        }
    };

    private WeatherManager(Context context) {
        this.context = context;
    }

    public static synchronized WeatherManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Starts following the city screen, the update service and the network. */
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        IntentFilter filter = new IntentFilter("location_changed_message");
        filter.addAction("update_current_end");
        filter.addAction("update_city_end");
        filter.addAction("update_pm_end");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /** The observer is told the stored weather of the current city at once, if there is any. */
    public void addListener(WeatherListener listener) {
        // A duplicate add is not listed twice, but the stored forecast is still sent again.
        if (!observers.contains(listener)) {
            observers.add(listener);
        }
        CityItem city = getCurrentCity();
        // With no city, or no usable stored forecast (fewer than four days, or bad JSON), no
        // restore call is made.
        ForecastResult stored = city == null ? null : storedForecast(city.code);
        if (stored != null) {
            listener.onWeatherRestored(city, stored);
        }
    }

    public void removeObserver(WeatherObserver observer) {
        observers.remove(observer);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("weather", Context.MODE_PRIVATE);
    }

    /** True once the user picked a city on the city screen. */
    public boolean isManualLocation() {
        return prefs().getBoolean("manual", false);
    }

    /** The city shown, or null before any was picked or found. */
    public CityItem getCurrentCity() {
        String code = prefs().getString("code", null);
        // The saved name is only a fallback; city() prefers the names from the city list.
        return code == null ? null : city(code, prefs().getString("name", null));
    }

    /**
     * Starts from the given name and code, then takes the English and local names from the
     * LocationInfo row when there is one; a missing name falls back to the given name, and a
     * missing localName to name. Example: a code absent from the list with name "X" gives both
     * name and localName "X".
     */
    private CityItem city(String code, String name) {
        CityItem city = new CityItem(name, code);
        ContentValues row = ForecastCacheHelper.cityList(context).query(code);
        if (row != null) {
            city.name = row.getAsString("locationNameEn");
            city.localName = row.getAsString("locationName");
        }
        if (city.name == null) {
            city.name = name;
        }
        if (city.localName == null) {
            city.localName = city.name;
        }
        return city;
    }

    private void setCity(String code, String name, boolean manual) {
        // apply writes to disk later but updates the in-memory preferences at once, so a following
        // getCurrentCity already sees the new city.
        prefs().edit().putString("code", code).putString("name", name).putBoolean("manual", manual).apply();
    }

    /**
     * Updates the weather: of the picked city, or else of the device's last known position (the
     * observers see the auto-location start and its success or failure).
     */
    public void requestUpdate() {
        CityItem city = getCurrentCity();
        // A manual flag without a saved city falls through to auto-location.
        if (isManualLocation() && city != null) {
            Bundle bundle = new Bundle();
            bundle.putString("locationCode", city.code);
            // A picked city is always fetched with forceUpdate true, under the "cityCode" extra.
            bundle.putBoolean("forceUpdate", true);
            startService("update_city", "cityCode", bundle);
            return;
        }
        // Observers always see onAutoLocationStart, then exactly one of onAutoLocationFail or
        // onAutoLocationSuccess; success only means a position was found, and the weather follows
        // with the end broadcast.
        for (WeatherObserver o : copy()) {
            o.onAutoLocationStart();
        }
        Location location = lastKnownLocation();
        if (location == null) {
            for (WeatherObserver o : copy()) {
                o.onAutoLocationFail();
            }
            return;
        }
        for (WeatherObserver o : copy()) {
            o.onAutoLocationSuccess();
        }
        Bundle bundle = new Bundle();
        bundle.putDouble("longitude", location.getLongitude());
        bundle.putDouble("latitude", location.getLatitude());
        startService("update_current", "currentCity", bundle);
    }

    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The network provider is tried before GPS, and the first non-null fix wins however
            // old it is.
            for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // no location permission: as without a position
        }
        return null;
    }

    private void startService(String action, String key, Bundle bundle) {
        context.startService(new Intent(action).setClass(context, UpdateService.class).putExtra(key, bundle));
    }

    /**
     * Callbacks run on a snapshot, so observers may add or remove themselves inside a callback
     * without a ConcurrentModificationException.
     */
    private ArrayList<WeatherObserver> copy() {
        return new ArrayList<WeatherObserver>(observers);
    }

    private void handle(Intent intent) {
        String action = intent.getAction();
        // Only a change that leaves the network available is passed on; losing the network is
        // ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                for (WeatherObserver o : copy()) {
                    o.onNetworkConnected();
                }
            }
            return;
        }
        if ("location_changed_message".equals(action)) {
            Bundle b = intent.getBundleExtra("location_update");
            String code = b.getString("location_code");
            // Auto-locate (no code) keeps the last city until a position gives the next one.
            if (code != null) {
                setCity(code, b.getString("location_name"), true);
            } else {
                prefs().edit().putBoolean("manual", false).apply();
            }
            CityItem city = getCurrentCity();
            for (WeatherObserver o : copy()) {
                // Observers get the city as now saved, which after an auto-locate choice is the
                // previous city or null, together with the broadcast's code, which is null in that
                // case.
                o.onLocationChanged(city, code);
            }
            return;
        }
        // Every other action is an update end carrying an "update_return" bundle with the code,
        // the city name and the result flag.
        Bundle b = intent.getBundleExtra("update_return");
        String code = b.getString("location_code");
        boolean ok = b.getBoolean("update_result");
        // Only a successful position update replaces the saved city, and it also clears the manual
        // flag; a city update leaves the saved choice alone.
        if (ok && "update_current_end".equals(action)) {
            setCity(code, b.getString("city_name"), false);
        }
        // The reported code wins; without one the saved city is used.
        CityItem city = code != null ? city(code, b.getString("city_name")) : getCurrentCity();
        if (!ok) {
            for (WeatherObserver o : copy()) {
                o.onError(city, action);
            }
        } else if ("update_pm_end".equals(action)) {
            ContentValues row = ForecastCacheHelper.pmCache(context).query(code);
            if (row != null) {
                PmResult pm = new PmResult();
                // errorNo 1000 marks the rebuilt result as a success, like a server reply.
                pm.errorNo = 1000;
                pm.locationCode = code;
                pm.pm25 = row.getAsInteger("pm25");
                pm.quality = row.getAsString("quality");
                for (WeatherObserver o : copy()) {
                    o.onPMDataChanged(city, pm);
                }
            }
        } else {
            // Reached for a successful update_current_end or update_city_end; observers hear of it
            // only if the cache holds a full forecast.
            ForecastResult result = storedForecast(code);
            if (result != null) {
                for (WeatherObserver o : copy()) {
                    o.onWeatherChanged(city, result);
                }
            }
            // The PM2.5 request follows every successful forecast end, even when there is nothing
            // to show; a PM end starts no further request, so the chain stops there.
            Bundle pm = new Bundle();
            pm.putString("locationCode", code);
            startService("update_pm", "cityCode", pm);
        }
    }

    /** The stored forecast of a city with today and 3 more days, or null. */
    private ForecastResult storedForecast(String code) {
        // Rebuilds the server's JSON shape from the cache row so ForecastResult.fromJson can parse
        // it; a null column value makes put drop the key, and fromJson then uses its default, such
        // as Integer.MIN_VALUE for currentTemp.
        ContentValues row = ForecastCacheHelper.forecastCache(context).query(code);
        if (row == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject().put("errorNo", 1000).put("locationCode", code)
                    .put("locationName", row.getAsString("locationName"))
                    .put("currentTemp", row.getAsInteger("currentTemp"))
                    .put("updateTime", row.getAsLong("updateTime"))
                    .put("days", new JSONArray(row.getAsString("days")));
            ForecastResult result = ForecastResult.fromJson(json);
            // Example: a cached row with three days gives null, so nothing is restored or shown
            // for that city.
            return result.days.size() >= 4 ? result : null;
        } catch (JSONException e) {
            // Bad JSON in the days column counts as no stored forecast.
            return null;
        }
    }
}
