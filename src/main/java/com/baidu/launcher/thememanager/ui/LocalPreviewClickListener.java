/*
 * Gathers what the full-screen viewer needs about the local theme and starts it for a result with
 * request code 1.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/** A tap on a local theme's preview opens the previews full screen at that page. */
class LocalPreviewClickListener implements View.OnClickListener {
    private final ThemeDetailActivity activity;

    LocalPreviewClickListener(ThemeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ThemeDetailFullScreen.class);
        intent.setData(Uri.fromFile(new File(activity.theme.previewPath)));
        intent.putExtra("component_type", activity.componentType);
        intent.putExtra("theme_type", activity.themeType);
        intent.putExtra("_id", activity.themeId);
        // Before the detail fragment exists, the viewer opens at the first page.
        intent.putExtra("position", activity.detailFragment == null ? 0 : activity.detailFragment.position);
        // File.length returns 0 for a missing file, so the size extra is 0 rather than an error.
        intent.putExtra("themesize", new File(activity.theme.getFilePath()).length());
        activity.startActivityForResult(intent, 1);
    }
}
