/*
 * Runs on the executor thread started by AddPostActivity.onMediaPicked. It looks up the picked
 * content URI's file path, rejects videos of 16 MiB or more, makes a thumbnail and writes it as a
 * JPEG in the app's external pictures folder. Results go back through AddPostActivity's static
 * setters, and playback is then started by posting to the given Handler, which is built on the
 * main looper.
 */
package com.evvovik.statusaver.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Size;
import android.widget.Toast;

import com.evvovik.statusaver.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class VideoThumbnailTask implements Runnable {

    final AddPostActivity activity;
    final Uri uri;
    final Handler handler;

    VideoThumbnailTask(AddPostActivity activity, Uri uri, Handler handler) {
        this.activity = activity;
        this.uri = uri;
        this.handler = handler;
    }

    @Override
    public void run() {
        // MediaStore's DATA column holds the media file's path on disk.
        String[] filePathColumn = {MediaStore.Video.Media.DATA};

        Cursor cursor = activity.getContentResolver().query(
                uri,
                filePathColumn, null, null, null
        );

        if (cursor == null) return;

        boolean hasRow = cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // Null when the cursor has no row or lacks the column; the task then stops without
        // changing anything.
        String videoPath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        cursor.close();
        if (videoPath == null) return;

        // Integer division truncates, so 16,672,358 bytes gives 16281 KiB and then 15, which is
        // accepted; 16,777,216 bytes gives 16 and is rejected. The real limit is under 16 MiB.
        if (new File(videoPath).length() / 1024 / 1024 <= 15) {
            AddPostActivity.setMediaUri(activity, uri);
            AddPostActivity.setVideoFile(activity, new File(videoPath));
        } else {
            // The Toast is shown on the UI thread, since this code runs on the worker.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_video_large), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        Bitmap thumb = null;

        // On API 29 and above an IOException only shows a message; thumb stays null and the task
        // stops below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Size size = new Size(1024, 1024);
                CancellationSignal signal = new CancellationSignal();
                thumb = ThumbnailUtils.createVideoThumbnail(new File(videoPath), size, signal);
            } catch (IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Video not found", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } else {
            thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }

        // Without a bitmap, the fields set above stay set but the player is never started.
        if (thumb == null) return;

        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // Set before the bytes are written, and cleared again if the write fails.
            AddPostActivity.setThumbFile(activity, file);
            AddPostActivity.setThumbHeight(activity, thumb.getHeight());
            AddPostActivity.setThumbWidth(activity, thumb.getWidth());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] photoByte = baos.toByteArray();

            FileOutputStream fos = null;
            try {
                // Opens the file through the getter, which still holds the file set just above.
                fos = new FileOutputStream(AddPostActivity.getThumbFile(activity));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AddPostActivity.setThumbFile(activity, null);
            }

            if (fos != null) {
                try (FileOutputStream out = fos) {
                    out.write(photoByte);
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    AddPostActivity.setThumbFile(activity, null);
                }
            }

        } catch (IOException e) {
            // A temp-file creation failure escapes the worker as an unchecked exception, but the
            // finally block still posts playback first.
            throw new RuntimeException(e);
        } finally {
            // Runs whenever a thumbnail bitmap was made, even if writing it failed, so the player
            // is prepared on the main thread with the content URI.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AddPostActivity.playVideo(activity, uri);
                }
            });
        }
    }
}
