package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.launcher.R;

/**
 * Runs the quick launcher, the ring of apps that opens over home from its widget.
 */
public class QuickLauncherManager {
    private static QuickLauncherManager instance;
    /** The context of the last caller: the launcher, whose layout holds the ring's layer. */
    private Context context;

    public static synchronized QuickLauncherManager getInstance(Context context) {
        if (instance == null) {
            instance = new QuickLauncherManager();
        }
        instance.context = context;
        return instance;
    }

    /** Closes the ring: the launcher's quick launcher layer goes away. */
    public void hide(Context context) {
        View layer = context instanceof Activity
                ? ((Activity) context).findViewById(R.id.qucik_launcher_layer) : null;
        if (layer != null) {
            layer.setVisibility(View.GONE);
        }
    }

    /** The theme changed: an open ring closes, and opens again with the new theme's look. */
    public void updateTheme() {
        hide(context);
    }

    /** The apps changed: an open ring closes, and lists them anew when opened again. */
    public void refresh() {
        hide(context);
    }
}
