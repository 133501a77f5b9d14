/*
 * Builds a request URL from the store root, the type's path and query parameters. page and size
 * can be changed through setPage before the URL is built.
 */
package com.baidu.launcher.thememanager.online;

import android.net.Uri;

/**
 * One store request: its type, its argument (the theme id for a preview, the category for
 * wallpapers) and, for lists, the page (from 1) and its length.
 */
public class RequestSpec {
    public final RequestType type;
    public final String arg;
    public int page = 1;
    public int size = 10;

    RequestSpec(RequestType type, String arg) {
        this.type = type;
        this.arg = arg;
    }

    public RequestSpec setPage(int page, int size) {
        this.page = page;
        this.size = size;
        return this;
    }

    String getUrl() {
        Uri.Builder b = Uri.parse(ThemePaths.getBaseUrl() + type.path).buildUpon();
        if (type == RequestType.REQ_TYPE_GET_THEME_PREVIEW) {
            // A preview request sends only tid; page and size are left out.
            return b.appendQueryParameter("tid", arg).build().toString();
        }
        // A list request sends category only when arg is set, and always sends page and size. For
        // example, page 2 of 10 adds page=2&size=10.
        if (arg != null) {
            b.appendQueryParameter("category", arg);
        }
        return b.appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("size", String.valueOf(size))
                .build().toString();
    }
}
