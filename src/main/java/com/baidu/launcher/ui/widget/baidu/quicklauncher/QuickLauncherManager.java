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

    public static synchronized QuickLauncherManager getInstance(Context context) {
        if (instance == null) {
            instance = new QuickLauncherManager();
        }
        return instance;
    }

    /** Closes the ring: the launcher's quick launcher layer goes away. */
    public void hide(Context context) {
        View layer = ((Activity) context).findViewById(R.id.qucik_launcher_layer);
        if (layer != null) {
            layer.setVisibility(View.GONE);
        }
    }
}
