/*
 * Parses a store reply into a status, a total and a list of items whose class depends on the
 * request type. The constructor reads the status object first, then walks the optional items array
 * and builds theme entries, preview lists or wallpaper entries. Callers check status.code before
 * using items. They compare the number of items collected with total to decide whether more pages
 * remain.
 */
package com.baidu.launcher.thememanager.online;

import com.baidu.launcher.thememanager.model.ThemeOnlineInfo;
import com.baidu.launcher.thememanager.model.ThemeOnlinePreviewList;
import com.baidu.launcher.thememanager.model.WallpaperOnlineItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A store reply: {"status": {"code", "msg"}, "total", "items": [...]}, the items parsed by the
 * request's type.
 */
public class ThemeResponse {
    public static class Status {
        public int code;
        public String msg;
    }

    public final Status status = new Status();
    /**
     * Holds a different item class for each request type, so the list is raw and callers cast each
     * element.
     */
    public final ArrayList items = new ArrayList();
    /** How many items the whole list has. */
    public int total;
    private final RequestType type;

    ThemeResponse(RequestType type, JSONObject json) throws JSONException {
        this.type = type;
        // A missing status object or code throws JSONException, so no half-built response is
        // returned.
        JSONObject st = json.getJSONObject("status");
        status.code = st.getInt("code");
        status.msg = st.optString("msg");
        total = json.optInt("total");
        JSONArray a = json.optJSONArray("items");
        // A missing items array leaves the list empty; the null check is part of the loop
        // condition.
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (type == RequestType.REQ_TYPE_GET_THEME_LIST) {
                items.add(ThemeOnlineInfo.fromJson(o));
            } else if (type == RequestType.REQ_TYPE_GET_THEME_PREVIEW) {
                items.add(ThemeOnlinePreviewList.fromJson(o));
            } else {
                WallpaperOnlineItem w = new WallpaperOnlineItem();
                w.setTitle(o.getString("title"));
                w.setImageUrl(o.getString("imageUrl"));
                w.setThumbUrl(o.getString("thumbUrl"));
                w.setDuration(o.optInt("duration"));
                w.setSize(o.optInt("size"));
                w.setName(o.getString("name"));
                items.add(w);
            }
        }
    }

    public RequestType getRequestType() {
        return type;
    }
}
