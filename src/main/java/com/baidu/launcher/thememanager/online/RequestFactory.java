/*
 * Every spec is made as a ThemeRequest, the type RequestQueue casts to.
 */
package com.baidu.launcher.thememanager.online;

public class RequestFactory {
    public static RequestSpec create(RequestType type, String arg) {
        return new ThemeRequest(type, arg);
    }
}
