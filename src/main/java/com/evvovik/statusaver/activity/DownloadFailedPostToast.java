package com.evvovik.statusaver.activity;

import android.widget.Toast;

/**
 * Shown when PostDownloadTask finds the download did not complete; queued with runOnUiThread.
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
