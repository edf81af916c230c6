/*
 * Downloads one status file over HTTP on a worker thread into the app's download directory, under
 * the name "S_<id>_<width>X<height>_<last URL segment>". The body is copied in 4096-byte chunks,
 * and saved turns true only after the last chunk is written. A thrown exception deletes the
 * partial file and queues DownloadFailedToast on the UI thread. The finally block closes both
 * streams and posts PostDownloadTask to the handler, which reads saved to choose between scanning
 * the file and reporting failure.
 */
package com.evvovik.statusaver.activity;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import entity.Language;
import helpers.FileStorage;

class DownloadTask implements Runnable {
    final VideoStatusFullActivity activity;
    final String url;
    final Language status;
    /**
     * Read by MediaScanListener after the scan, to share the file instead of showing the success
     * toast.
     */
    final boolean shareAfterDownload;
    final Handler handler;
    final ProgressBar progressBar;
    /**
     * PostDownloadTask uses these two views to hide the spinner and show the icon again, whatever
     * the outcome.
     */
    final ImageView imageView;
    /** Set once the whole file is written; PostDownloadTask reports success only then. */
    boolean saved;

    DownloadTask(VideoStatusFullActivity activity,
                 String url,
                 Language status,
                 Handler handler,
                 ProgressBar progressBar,
                 ImageView imageView,
                 boolean shareAfterDownload) {
        this.activity = activity;
        this.url = url;
        this.status = status;
        this.handler = handler;

        this.progressBar = progressBar;
        this.imageView = imageView;
        this.shareAfterDownload = shareAfterDownload;
    }

    @Override
    public void run() {
        // Created on demand; mkdirs also makes any missing parent folders.
        File folder = new File(FileStorage.getDownloadDirectory(activity));
        if (!folder.exists()) {
            folder.mkdirs();
        }


        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection urlConnection = null;
        File file = null;
        try {
            URL fileURL = new URL(url);
            urlConnection = (HttpURLConnection) fileURL.openConnection();
            urlConnection.connect();

            // Only a 200 reply is copied; any other status writes no file.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                urlConnection.getContentLength();

                inputStream = urlConnection.getInputStream();
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                // For example, id 42, 720x1280 and a URL ending in /clip.mp4 give
                // "/S_42_720X1280_clip.mp4". The adapter and PostDownloadTask build the same name
                // to find this file.
                fileName = "/" + "S_" + status.getId() + "_" + status.getWidth() + "X" + status.getHeight() + "_" + fileName;
                file = new File(folder + fileName);
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at the end of the stream, and each pass writes only the
                // bytesRead bytes that were actually filled.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    // closing the input makes the next read fail, which ends the download
                    if (activity.isFinishing()) {
                        inputStream.close();
                    }
                    outputStream.write(buffer, 0, bytesRead);
                }
                saved = true;


            } else {
                // The finally block still runs on this return and posts PostDownloadTask, which
                // reports the failure.
                return;
            }

        } catch (Exception e) {
            // A cut-off download leaves no file under the name the adapter checks.
            if (file != null) {
                file.delete();
            }
            activity.runOnUiThread(new DownloadFailedToast(this));

        } finally {
            // the follow-up step is posted after every attempt
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }

                // Posted through the main-looper handler because PostDownloadTask changes views.
                handler.post(new PostDownloadTask(this, folder));


            } catch (IOException e) {

            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }


    }
}
