/*
 * Receives the outcome of an update check: the parsed answer, or the exception that ended it.
 */
package com.baidu.launcher.update;

/**
 * The answer of the update server to UpdateApi.checkUpdate, on the main thread.
 */
public interface UpdateCallback {
    void onUpdateResponse(UpdateResponceInfo info);

    void onUpdateError(Exception e);
}
