/*
 * Shows a short "Download failed" toast in the download's activity. DownloadTask queues it with
 * runOnUiThread when the transfer throws an exception.
 */
package com.evvovik.statusaver.activity;

import android.widget.Toast;

class DownloadFailedToast implements Runnable {
    final DownloadTask downloadTask;

    DownloadFailedToast(final DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void run() {
        Toast.makeText(downloadTask.activity,
                "Download failed",
                Toast.LENGTH_SHORT)
                .show();
    }
}
