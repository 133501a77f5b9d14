/*
 * Carries a non-zero store status and its message. It is also thrown for an HTTP status other than
 * 200.
 */
package com.baidu.launcher.thememanager.online;

/** A store reply whose status code is not 0. */
public class RequestError extends Exception {
    public final int code;

    public RequestError(int code, String message) {
        super(message);
        this.code = code;
    }
}
