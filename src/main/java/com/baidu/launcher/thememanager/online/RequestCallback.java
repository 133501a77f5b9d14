/*
 * RequestQueue calls these on the main thread. Started comes first, then either success (preceded
 * by progress when the reply's status is not 0) or failure.
 */
package com.baidu.launcher.thememanager.online;

/** Told, on the UI thread, how a queued store request goes. */
public interface RequestCallback {
    void onRequestStarted(ThemeRequest req);

    void onRequestProgress(ThemeRequest req, RequestError error);

    void onRequestSucceeded(ThemeRequest req, ThemeResponse response);

    void onRequestFailed(ThemeRequest req, Throwable t);
}
