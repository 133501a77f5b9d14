/*
 * Parsed both from server replies and from cache rows that WeatherManager rebuilds;
 * toContentValues writes the days with the same keys fromJson reads, so a forecast survives a
 * round trip through the cache.
 */
package com.baidu.launcher.ui.widget.baidu.weather.model;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A weather reply: the city, the current temperature and the days, today first. errorNo 1000
 * means success.
 */
public class ForecastResult {
    public int errorNo;
    public String locationCode;
    public String locationName;
    /**
     * Integer.MIN_VALUE stands for no current temperature, as it does for the days.
     */
    public int currentTemp = Integer.MIN_VALUE;
    /** When the server made the forecast, in ms. */
    public long updateTime;
    public List<Day> days = new ArrayList<Day>();

    /** One day of the forecast; a missing temperature is Integer.MIN_VALUE. */
    public static class Day {
        public long date;
        public String condition;
        public int highTemp = Integer.MIN_VALUE;
        public int lowTemp = Integer.MIN_VALUE;
    }

    /** Reads the server's JSON reply (also the form the cache keeps the days in). */
    public static ForecastResult fromJson(JSONObject json) throws JSONException {
        ForecastResult r = new ForecastResult();
        // errorNo is the only required top-level key: getInt throws JSONException when it is
        // missing or not a number, and the other keys take defaults.
        r.errorNo = json.getInt("errorNo");
        r.locationCode = json.optString("locationCode", null);
        r.locationName = json.optString("locationName", null);
        r.currentTemp = json.optInt("currentTemp", Integer.MIN_VALUE);
        r.updateTime = json.optLong("updateTime", 0);
        JSONArray days = json.optJSONArray("days");
        // A missing days array gives an empty list; each day needs a numeric date, or getLong
        // throws and the whole reply fails.
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONObject d = days.getJSONObject(i);
            Day day = new Day();
            day.date = d.getLong("date");
            day.condition = d.optString("condition", null);
            day.highTemp = d.optInt("high", Integer.MIN_VALUE);
            day.lowTemp = d.optInt("low", Integer.MIN_VALUE);
            r.days.add(day);
        }
        return r;
    }

    /** The cache row: the days are kept as their JSON; validStart is when it was fetched. */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("locationCode", locationCode);
        cv.put("locationName", locationName);
        // A missing temperature is stored as Integer.MIN_VALUE itself and read back as the same
        // value.
        cv.put("currentTemp", currentTemp);
        cv.put("updateTime", updateTime);
        // validStart is the local time of writing, not the server's updateTime.
        cv.put("validStart", System.currentTimeMillis());
        JSONArray array = new JSONArray();
        try {
            for (Day day : days) {
                // A null condition makes put drop the key, and fromJson's optString then gives
                // null again.
                array.put(new JSONObject().put("date", day.date).put("condition", day.condition)
                        .put("high", day.highTemp).put("low", day.lowTemp));
            }
        } catch (JSONException e) {
            // Wrapped as unchecked so callers need not handle JSONException.
            throw new IllegalStateException(e);
        }
        cv.put("days", array.toString());
        return cv;
    }
}
