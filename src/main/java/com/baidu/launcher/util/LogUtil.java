/*
 * Thin static wrappers that pass the tag and message straight to the platform log, at info and
 * error level.
 */
package com.baidu.launcher.util;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class LogUtil {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
