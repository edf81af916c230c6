/*
 * Builds the app's folder paths as strings from external storage and the app_name resource, and
 * copies files by stream. getShareableFile is a copy into the cache, and it creates the share
 * folder on each call.
 */
package helpers;

import android.content.Context;
import android.os.Environment;

import com.evvovik.statusaver.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders. Every screen saves downloads to the one download folder, external storage
 * plus the app name; the status and repost folders sit inside it. Folder paths have no trailing
 * separator.
 */
public class FileStorage {

    public static String getDownloadDirectory(Context context) {
        // Computed on every call from the app_name string, so the folder follows whatever value
        // that resource has in the current locale.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name);
    }

    public static String getStatusDirectory(Context context) {
        return getDownloadDirectory(context) + "/Status";
    }

    public static String getRepostDirectory(Context context) {
        return getDownloadDirectory(context) + "/Repost";
    }

    /**
     * Copies the file at path to the cache folder "share" under the last segment of name, and
     * returns the copy, which the FileProvider's cache path "share/" covers.
     */
    public static File getShareableFile(Context context, String name, String path) {
        File folder = new File(context.getCacheDir(), "share");
        // mkdirs does nothing when the folder already exists.
        folder.mkdirs();
        // Only the last segment of name is kept: name /a/b/x.jpg gives share/x.jpg, replacing any
        // earlier copy with that name.
        File file = new File(folder, new File(name).getName());
        copy(new File(path), file);
        return file;
    }

    /** Copies the file from into to, replacing it. */
    public static void copy(File from, File to) {
        // Both streams close on exit, and FileOutputStream truncates an existing target.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // The stack trace is printed and the method returns normally, so callers do not learn
            // of the failure.
            e.printStackTrace();
        }
    }
}
