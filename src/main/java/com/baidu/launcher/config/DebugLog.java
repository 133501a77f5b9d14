/*
 * Thin wrappers over android.util.Log. The d, debug and log methods write at debug level, e and
 * error at error level, and the rest at verbose or info. All of them always log. The trace methods
 * go through caller(), which writes a verbose line naming the calling method, its line and a
 * prefix word.
 */
package com.baidu.launcher.config;

import android.util.Log;

/**
 * Debug logging through android.util.Log. The trace calls log the calling method.
 */
public class DebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void exception(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void trace() {
        caller("");
    }

    public static void enter() {
        caller("enter ");
    }

    public static void leave() {
        caller("leave ");
    }

    public static void traceBegin() {
        caller("begin ");
    }

    public static void traceEnd() {
        caller("end ");
    }

    public static void traceEnter() {
        caller("enter ");
    }

    public static void traceExit() {
        caller("exit ");
    }

    /** Logs the method that called the trace method, under its class name. */
    private static void caller(String what) {
        // Index 0 is caller() and 1 is the public trace method, so 2 is the method that called it.
        // This holds only while each trace method calls caller() directly.
        StackTraceElement e = new Throwable().getStackTrace()[2];
        String cls = e.getClassName();
        // The tag is the simple class name, for example a.b.Foo gives Foo; an inner class keeps
        // its $ suffix.
        Log.v(cls.substring(cls.lastIndexOf('.') + 1), what + e.getMethodName() + ":" + e.getLineNumber());
    }
}
