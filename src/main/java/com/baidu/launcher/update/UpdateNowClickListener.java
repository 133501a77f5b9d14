/*
 * Acts on the fields UpdateCallbackImpl left on UpdateManager, in this order: markets first, then
 * the local APK at the download path plus fileName, then a new download to that same path.
 */
package com.baidu.launcher.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.launcher.R;
import com.baidu.launcher.download.core.DownloadTaskManager;
import com.baidu.launcher.util.DownloadPaths;

import java.io.File;

/**
 * "Update now" in the update dialog: opens the launcher's page in the first installed market the
 * server named; without one, installs the APK the automatic check downloaded, or downloads it.
 */
class UpdateNowClickListener implements DialogInterface.OnClickListener {
    private final UpdateManager manager;

    UpdateNowClickListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String market = manager.findInstalledPackage(manager.markets);
        // A market that is installed but fails to open falls through to the APK route below.
        if (market != null && manager.openMarket(market)) {
            return;
        }
        // This is the same path the download below writes to, so a tap after the download has
        // finished installs the file instead of downloading it again.
        File apk = new File(DownloadPaths.getDownloadPath() + manager.fileName);
        if (apk.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // NEW_TASK lets the install screen start from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            manager.context.startActivity(intent);
        } else {
            DownloadTaskManager.getInstance().addDownloadTask(manager.context, manager.downloadDir, apk.getPath(),
                    "application", manager.context.getString(R.string.application_name), "", true, false, 2);
            // Records on the manager that the download was queued.
            manager.isUpdating = true;
        }
    }
}
