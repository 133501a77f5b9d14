/*
 * Parsed from the server's PM2.5 reply by ForecastSourceImpl; toContentValues gives the cache row,
 * stamped with the time of writing.
 */
package com.baidu.launcher.ui.widget.baidu.weather.model;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/** A PM2.5 reply for one city; errorNo 1000 means success. */
public class PmResult {
    public int errorNo;
    public String locationCode;
    public int pm25;
    public String quality;

    public static PmResult fromJson(JSONObject json) throws JSONException {
        PmResult r = new PmResult();
        // Only errorNo is required; a missing pm25 reads as 0 and a missing quality as null.
        r.errorNo = json.getInt("errorNo");
        r.locationCode = json.optString("locationCode", null);
        r.pm25 = json.optInt("pm25");
        r.quality = json.optString("quality", null);
        return r;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("locationCode", locationCode);
        cv.put("pm25", pm25);
        cv.put("quality", quality);
        cv.put("validStart", System.currentTimeMillis());
        return cv;
    }
}
