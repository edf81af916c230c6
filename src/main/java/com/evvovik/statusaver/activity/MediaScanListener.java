/*
 * Runs once the media scanner has indexed a finished download. It refreshes the app's media state
 * for that path, then either reports a share and opens the share sheet, or reports a download and
 * queues the success toast on the UI thread, as chosen by shareAfterDownload. It reaches the
 * activity through PostDownloadTask and its DownloadTask.
 */
package com.evvovik.statusaver.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import common.AppState;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final PostDownloadTask postDownloadTask;

    MediaScanListener(final PostDownloadTask postDownloadTask) {
        this.postDownloadTask = postDownloadTask;
    }

    @Override
    public void onScanCompleted(final String file,
                                final Uri uri) {
        AppState.refreshMedia(postDownloadTask.downloadTask.activity, new File(
                file
        ));
        // The share path skips the success toast; the chooser is the visible result.
        if (postDownloadTask.downloadTask.shareAfterDownload) {
            postDownloadTask.downloadTask.activity.reportShare();
            postDownloadTask.downloadTask.activity.shareFile(file);
        } else {
            postDownloadTask.downloadTask.activity.reportDownload();
            postDownloadTask.downloadTask.activity.runOnUiThread(new DownloadSuccessToast(this));
        }
    }
}
