/*
 * Fetches forecasts and PM2.5 from the weather server: each public method builds its URL from
 * base(), get() performs a blocking GET and parses the body as JSON, and the JSON becomes a model
 * object, with any failure on the way returned as null. Callers must stay off the main thread,
 * since Android rejects network calls there.
 */
package com.baidu.launcher.ui.widget.baidu.weather.service.impl;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.ui.widget.baidu.weather.model.ForecastResult;
import com.baidu.launcher.ui.widget.baidu.weather.model.PmResult;
import com.baidu.launcher.ui.widget.baidu.weather.service.ForecastSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The weather server over HTTP: GET current?lng=&amp;lat=, forecast?code= and pm?code= under the
 * base URL (preference "weather_server_url", default the string resource of that name), each
 * answering JSON.
 */
class ForecastSourceImpl implements ForecastSource {
    private final Context context;

    ForecastSourceImpl(Context context) {
        this.context = context;
    }

    @Override
    public ForecastResult getCurrent(double longitude, double latitude) {
        // String.valueOf writes the doubles as Java prints them, so 116.4 becomes "116.4", and
        // appendQueryParameter encodes the values.
        JSONObject json = get(base().appendPath("current")
                .appendQueryParameter("lng", String.valueOf(longitude))
                .appendQueryParameter("lat", String.valueOf(latitude)));
        return forecast(json);
    }

    @Override
    public ForecastResult getByLocationCode(String locationCode) {
        return forecast(get(base().appendPath("forecast").appendQueryParameter("code", locationCode)));
    }

    @Override
    public PmResult getPm(String locationCode) {
        JSONObject json = get(base().appendPath("pm").appendQueryParameter("code", locationCode));
        try {
            // A reply without errorNo fails fromJson and is reported as null, just like no reply.
            return json == null ? null : PmResult.fromJson(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static ForecastResult forecast(JSONObject json) {
        try {
            return json == null ? null : ForecastResult.fromJson(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private Uri.Builder base() {
        // The preference, when set, overrides the built-in base URL; it is read on every request,
        // so a change applies at once.
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("weather_server_url",
                context.getString(R.string.weather_server_url));
        return Uri.parse(url).buildUpon();
    }

    private static JSONObject get(Uri.Builder uri) {
        HttpURLConnection conn = null;
        try {
            // appendPath adds a segment after the base's own path, so a base URL with a path keeps
            // that path.
            conn = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            // The connect step and each read wait at most 10 s.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 gives null without reading the body; getResponseCode is
            // also what opens the connection.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the whole body is
            // held in memory.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException e) {
            DebugLog.error("ForecastSourceImpl", "request failed: " + e);
        } catch (JSONException e) {
            DebugLog.error("ForecastSourceImpl", "bad reply: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached after a logged IOException or JSONException; disconnect has already run in
        // finally.
        return null;
    }
}
