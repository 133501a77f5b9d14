/*
 * A thin wrapper over android.util.Log whose tag is the last dotted part of the name given.
 */
package com.baidu.launcher.ui.widget.baidu.weather.util;

import android.util.Log;

/**
 * The weather code's log, one per class name.
 */
public class Logger {
    private final String tag;

    private Logger(String name) {
        // The tag is the text after the last dot, so "a.b.Foo" gives "Foo". A name without a dot
        // is kept whole, because lastIndexOf returns -1.
        tag = name.substring(name.lastIndexOf('.') + 1);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }
}
