/*
 * Passes the handler and the download id straight to DownloadReceiver and adds no behavior of its
 * own.
 */
package com.baidu.launcher.thememanager.ui;

import android.os.Handler;

import com.baidu.launcher.ui.common.DownloadReceiver;

/** The progress of one download, for the theme download alert's handler. */
class DownloadAlertReceiver extends DownloadReceiver {
    DownloadAlertReceiver(Handler handler, long id) {
        super(handler, id);
    }
}
