/*
 * Keeps one instance, made by init, that holds the application context. getInstance returns null
 * until init has run, and each dispatch builds a fresh intent to the Launcher activity.
 */
package com.baidu.launcher.util;

import android.content.Context;
import android.content.Intent;

import com.baidu.launcher.app.Launcher;

/**
 * Hands an action chosen outside the home screen (e.g. 103, "desktop_move" in the settings) to
 * the Launcher, which owns the home data: it is started with the code in the "action" extra.
 */
public class ActionDispatcher {

    private static ActionDispatcher instance;
    private final Context context;

    private ActionDispatcher(Context context) {
        this.context = context;
    }

    /** Called once when the process starts. */
    public static void init(Context context) {
        // The application context outlives any activity that calls init, so the singleton never
        // holds a screen.
        instance = new ActionDispatcher(context.getApplicationContext());
    }

    public static ActionDispatcher getInstance() {
        return instance;
    }

    public void dispatch(int action) {
        Intent intent = new Intent(context, Launcher.class);
        intent.putExtra("action", action);
        // Starting an activity from a non-activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
