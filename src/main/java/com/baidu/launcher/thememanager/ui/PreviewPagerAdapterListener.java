/*
 * Copies the online theme's details held by the store page into extras. It then starts the
 * full-screen viewer for a result with request code 20, opening at currentPosition.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Intent;
import android.view.View;

/** A tap on a store preview opens the previews full screen at that page. */
class PreviewPagerAdapterListener implements View.OnClickListener {
    private final ThemeDetailOnlineActivity activity;

    PreviewPagerAdapterListener(ThemeDetailOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ThemeDetailFullScreenOnline.class);
        intent.putExtra("component_type", activity.componentType);
        intent.putExtra("position", activity.currentPosition);
        intent.putExtra("version", activity.version);
        intent.putExtra("download_num", activity.downloadNum);
        // The full list of preview URLs is sent, so the viewer can page through all of them
        // without a new request.
        intent.putStringArrayListExtra("preview_url_list", activity.previewUrls);
        intent.putExtra("author", activity.designer);
        // themeSize is cast to long so the extra is stored as a long, the same type the local
        // viewer launch uses.
        intent.putExtra("themesize", (long) activity.themeSize);
        intent.putExtra("upload_date", activity.uploadDate);
        intent.putExtra("upload_tel", activity.uploadTel);
        activity.startActivityForResult(intent, 20);
    }
}
