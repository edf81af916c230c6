package com.evvovik.statusaver.activity;

import android.media.MediaScannerConnection;
import android.view.View;

import java.io.File;
import java.text.MessageFormat;

/**
 * Runs on the main thread after each download attempt. folder is the status folder, and
 * the full path is rebuilt from it with the same "S_" name.
 */
class PostDownloadTask implements Runnable {
    final DownloadTask downloadTask;
    final File folder;

    PostDownloadTask(DownloadTask downloadTask, File folder) {
        this.downloadTask = downloadTask;
        this.folder = folder;
    }

    @Override
    public void run() {
        // Only a download that wrote the whole file is scanned and announced.
        if (downloadTask.saved) {
            downloadTask.progressBar.setVisibility(View.GONE);
            downloadTask.imageView.setVisibility(View.VISIBLE);

            String fileName = downloadTask.url.substring(downloadTask.url.lastIndexOf('/') + 1);
            fileName = "/" + "S_" + downloadTask.status.getId() + "_" + downloadTask.status.getWidth() + "X" + downloadTask.status.getHeight() + "_" + fileName;
            System.out.println("PATH:::" + MessageFormat.format("{0}{1}",
                    folder.getAbsolutePath(),
                    fileName));
            MediaScannerConnection.scanFile(downloadTask.activity, new String[]{MessageFormat
                            .format("{0}{1}", folder.getAbsolutePath(), fileName)},
                    null, new MediaScanListener(this));
        } else {
            downloadTask.progressBar.setVisibility(View.GONE);
            downloadTask.imageView.setVisibility(View.VISIBLE);
            downloadTask.activity.runOnUiThread(new DownloadFailedPostToast(this));
        }
    }
}
