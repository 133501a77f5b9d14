/*
 * Each constant holds the path that RequestSpec.getUrl appends to the store root.
 */
package com.baidu.launcher.thememanager.online;

/** The store requests, each with its path and the item type its reply holds. */
public enum RequestType {
    REQ_TYPE_GET_THEME_LIST("/api/themes"),
    REQ_TYPE_GET_THEME_PREVIEW("/api/preview"),
    REQ_TYPE_GET_WALLPAPER_LIST("/api/wallpapers");

    final String path;

    RequestType(String path) {
        this.path = path;
    }
}
