/*
 * Dialog-styled activity showing a download's progress, with buttons to hide it or cancel the
 * download. onCreate reads the download id, title and starting progress from the launching intent.
 * When progress is below 100, it builds the dialog contents into alertParams and calls
 * setupController; otherwise it finishes at once. It also registers a DownloadReceiver, given the
 * handler and the id, for the progress and completed broadcasts, and unregisters it in onDestroy.
 * updateProgress writes to the progress bar and label and closes the activity at 100 percent.
 */
package com.baidu.launcher.ui.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.download.core.DownloadManager;
import com.baidu.launcher.download.core.DownloadTaskManager;

public class DownloadAlert extends AlertActivity implements DialogInterface.OnClickListener {

    private long downloadId;
    private String title;
    int progress = 0;
    private Handler handler;
    DownloadReceiver receiver;
    private ProgressBar progressBar;
    private TextView messageView;

    public DownloadAlert() {
        super();
        // The handler is bound to this activity when it is constructed and is handed to the
        // receiver in onCreate.
        handler = new ProgressHandler(this);
    }

    /**
     * Needs createProgressView to have run first, since that is what sets progressBar and
     * messageView.
     */
    final void updateProgress(int progress) {
        progressBar.setProgress(progress);
        messageView.setText(" " + progress + "%");
        if (100 == progress) {
            finish();
        }
    }

    private View createProgressView() {
        View progressDialog = getLayoutInflater().inflate(R.layout.progress_dialog, null);
        TextView downloadingView = (TextView) progressDialog.findViewById(R.id.downloading);
        // The downloading_theme string is formatted with an empty argument and the title is
        // appended after a colon.
        downloadingView.setText(getString(R.string.downloading_theme, "") + ":" + title);
        messageView = (TextView) progressDialog.findViewById(R.id.message);
        progressBar = (ProgressBar) progressDialog.findViewById(R.id.progress);
        return progressDialog;
    }

    private void configureButtons() {
        AlertParams p = alertParams;
        // Builds the progress view first, so its widgets exist before progress is shown.
        p.view = createProgressView();
        p.positiveButtonText = getString(R.string.hide);
        p.positiveButtonListener = this;
        p.negativeButtonText = getString(R.string.cancel_download);
        p.negativeButtonListener = this;
        p.title = getString(R.string.download);
    }

    @Override
    public void onClick(DialogInterface di, int buttonId) {
        // Any button other than "hide" cancels the download
        boolean button1Clicked = buttonId == DialogInterface.BUTTON_POSITIVE;
        // Cancellation goes to both managers with the same id.
        if (!button1Clicked) {
            DownloadTaskManager.getInstance().cancel(this, downloadId);
            DownloadManager.getInstance().cancel(this, downloadId);
        }
        // Both buttons close the dialog. Hiding only closes it and leaves the download running.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing id extra defaults to -1.
        downloadId = intent.getLongExtra("extra_id", -1L);
        title = intent.getStringExtra("extra_title");
        progress = intent.getIntExtra("extra_progress", 0);
        if (progress < 100) {
            // The parameters are filled in before setupController is called.
            configureButtons();
            setupController();

        } else {
            finish();
        }

        // Registered in both branches, so the unregister in onDestroy always has a matching
        // registration.
        receiver = new DownloadReceiver(handler, downloadId);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.launcher.download_progress");
        filter.addAction("com.baidu.launcher.download_completed");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the latest stored progress again each time the activity comes back to the
        // foreground.
        updateProgress(progress);
    }
}
