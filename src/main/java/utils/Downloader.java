/*
 * Streams an HTTP URL into a file and posts start and percentage updates to the most recently
 * registered DownloadListener on the main thread. The constructor only stores the listener in a
 * static field, so the last Downloader created receives the callbacks for every fetch. fetch does
 * blocking network and disk work, so it must be called off the main thread.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import listeners.DownloadListener;

/**
 * Fetches files. The screen that makes a Downloader sees, on the main thread, each fetch start
 * and its progress.
 */
public class Downloader {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static DownloadListener listener;

    public Downloader(Context context, DownloadListener listener) {
        Downloader.listener = listener;
    }

    /** Saves url to file on the calling (background) thread; a failed fetch leaves no file. */
    public static void fetch(String url, File file) throws IOException {
        // The listener is read once, so replacing it during a fetch does not split that fetch's
        // callbacks between two screens.
        DownloadListener target = listener;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            int length = connection.getContentLength();
            // This is posted before any byte is written, and it carries the path the file will
            // have.
            if (target != null) handler.post(() -> target.onPreviewReady(file.getAbsolutePath()));
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count, shown = -1;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    // If the length is unknown (-1), percent stays 0. Otherwise, for example, 4096
                    // of 16384 bytes gives 25. Only a changed percent is posted, so the main
                    // thread gets at most about 101 progress posts.
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (target != null && percent != shown) handler.post(() -> target.onProgress(url, percent));
                    shown = percent;
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        } finally {
            connection.disconnect();
        }
    }
}
