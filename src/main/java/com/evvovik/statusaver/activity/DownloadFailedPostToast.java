package com.evvovik.statusaver.activity;

import android.widget.Toast;

/**
 * Shown when PostDownloadTask finds no URL on the task; queued with runOnUiThread.
 */
class DownloadFailedPostToast implements Runnable {
    final PostDownloadTask postDownloadTask;

    DownloadFailedPostToast(PostDownloadTask postDownloadTask) {
        this.postDownloadTask = postDownloadTask;
    }

    @Override
    public void run() {
        Toast.makeText(postDownloadTask.downloadTask.activity, "Download failed", Toast.LENGTH_SHORT)
                .show();

    }
}
