/*
 * Carries a request type and its argument unchanged to the RequestSpec constructor.
 */
package com.baidu.launcher.thememanager.online;

/** A store request on its way through the {@link RequestQueue}. */
public class ThemeRequest extends RequestSpec {
    ThemeRequest(RequestType type, String arg) {
        super(type, arg);
    }
}
