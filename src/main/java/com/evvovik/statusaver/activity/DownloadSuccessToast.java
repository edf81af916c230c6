/*
 * Shows a short "Downloaded Successfully" toast, reaching the activity through the listener's
 * PostDownloadTask and its DownloadTask. MediaScanListener queues it only when the download was
 * not started for sharing.
 */
package com.evvovik.statusaver.activity;

import android.widget.Toast;

class DownloadSuccessToast implements Runnable {
    final MediaScanListener mediaScanListener;

    DownloadSuccessToast(MediaScanListener mediaScanListener) {
        this.mediaScanListener = mediaScanListener;
    }

    @Override
    public void run() {
        Toast.makeText(mediaScanListener.postDownloadTask.downloadTask.activity,
                "Downloaded Successfully",
                Toast.LENGTH_SHORT)
                .show();

    }
}
