/*
 * Static helpers that prepare the Robolectric device for tests. They install packages into the
 * shadow package manager, grant permissions, register a primary storage volume and write status
 * files under the external storage directory. The file helpers create the status folder when
 * needed and set each file's modification time explicitly, so which file counts as newest depends
 * on the timestamps the caller passes. standard() combines them into the default scene.
 */
package com.evvovik.statusaver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

/** The device stand-in for tests and the start: installed apps, granted permissions and WhatsApp's status folder. */
public final class Device {
    /** WhatsApp's status folder; a method, since Robolectric gives each test its own external storage. */
    public static File statuses() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void install(String packageName) {
        // Only the package name is set, and every other field keeps its default, so package
        // lookups see the app as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    public static void grantStorage() {
        // Both the older storage permissions and the media permissions are granted, so
        // StoragePermissionHelper finds its set granted on any API level. The notification
        // permission is granted as well.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The primary shared storage volume, which the system folder picker opens on. */
    public static void primaryVolume() {
        File root = Environment.getExternalStorageDirectory();
        // The volume's path and internal path are both the external storage directory that the
        // status files are written under, and its state is MEDIA_MOUNTED.
        shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("emulated;0", root, root,
                "Internal storage", true, false, true, false, false, 0, UserHandle.of(0), null, null, Environment.MEDIA_MOUNTED));
    }

    /** A solid-colour JPEG status of the given size; the last one written is the newest. */
    public static File image(String name, int width, int height, int color, long modified) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(statuses(), name);
        // The folder is created before the stream opens, because FileOutputStream fails when the
        // parent directory is missing.
        statuses().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The time is set after the stream has closed, because writing the file would otherwise
        // update it again.
        file.setLastModified(modified);
        return file;
    }

    /** A video status: a few bytes under an .mp4 name (nothing here decodes it). */
    public static File video(String name, long modified) throws IOException {
        File file = new File(statuses(), name);
        statuses().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        file.setLastModified(modified);
        return file;
    }

    /** WhatsApp installed, storage granted, a media store, two image statuses and one video status. */
    public static void standard() throws IOException {
        // The media store provider is registered before any file is written, because the scanner
        // records files only while this provider is installed.
        MediaStoreStandIn.install();
        install("com.whatsapp");
        grantStorage();
        // The timestamps 1,000,000 < 2,000,000 < 3,000,000 ms make first.jpg the oldest status and
        // clip.mp4 the newest.
        image("first.jpg", 120, 200, Color.rgb(40, 120, 200), 1_000_000L);
        image("second.jpg", 200, 120, Color.rgb(200, 80, 40), 2_000_000L);
        video("clip.mp4", 3_000_000L);
    }
}
