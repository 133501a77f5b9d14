/*
 * Turns the update server's answer into state and UI on the shared UpdateManager. The new version,
 * APK URL, file name and markets are stored on the manager before the dialog or notification is
 * chosen, so those later steps, and UpdateNowClickListener, read the fields set here.
 */
package com.baidu.launcher.update;

import android.net.Uri;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.util.NetworkUtils;

/**
 * UpdateManager's side of the update check. A version name other than the running one is a new
 * version: a check by hand (type 1) shows the dialog, the automatic one (type 0) downloads the APK
 * and posts the notification. Only a check by hand reports "newest version" and failures.
 */
class UpdateCallbackImpl implements UpdateCallback {
    private final UpdateManager manager;

    UpdateCallbackImpl(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdateResponse(UpdateResponceInfo info) {
        String version = info.getVersion_name();
        // No name, no URL, or a name equal to the installed one means there is nothing to offer.
        // The comparison is plain string equality, so "1.2" against "1.2.0" counts as new.
        if (version == null || info.getUrl() == null || version.equals(NetworkUtils.getVersionName(manager.context))) {
            if (manager.updateType == 1) {
                Toast.makeText(manager.context, R.string.toast_update, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        LauncherConfig.hasNewUpdate = true;
        manager.newVersion = version;
        manager.downloadDir = info.getUrl();
        // The APK's file name is the URL's last path segment: a URL ending in /files/launcher.apk
        // gives launcher.apk. UpdateNowClickListener looks for that name under the download path.
        manager.fileName = Uri.parse(info.getUrl()).getLastPathSegment();
        manager.markets = info.getMarket();
        if (manager.updateType == 1) {
            manager.showUpdateDialog();
        } else {
            manager.showNotification();
        }
    }

    @Override
    public void onUpdateError(Exception e) {
        if (manager.updateType == 1) {
            Toast.makeText(manager.context, R.string.check_update_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
