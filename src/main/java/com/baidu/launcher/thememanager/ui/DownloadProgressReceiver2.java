package com.baidu.launcher.thememanager.ui;

import android.os.Handler;

import com.baidu.launcher.ui.common.DownloadReceiver;

/** The progress of one download, for the theme download alert's handler. */
class DownloadProgressReceiver2 extends DownloadReceiver {
    DownloadProgressReceiver2(Handler handler, long id) {
        super(handler, id);
    }
}
