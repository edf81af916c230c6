/*
 * In-memory SQLite content provider registered under the media store authority. It keeps one table
 * per media kind, named by the URI's second path segment; for example, external/images/media
 * selects "images". The nested MediaScannerConnection shadow fills it: each existing scanned file
 * is inserted with its path, name and modification time, and the scan callback receives the new
 * row's URI. Query, insert and delete act directly on the table, and update is unsupported.
 */
package com.evvovik.statusaver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Device stand-in (installed by Device.standard()): the media store (content://media, tables "images" and "video")
 * in an in-memory database, and the media scanner ({@link Scanner}, named in robolectric.properties) that records
 * scanned files in it, as on the Android versions the app was written for.
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path creates a database that lives only in memory, so every test starts with
        // empty tables.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            // _data is UNIQUE, so together with insert's CONFLICT_REPLACE, rescanning a file
            // replaces its row instead of adding a second one.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, datetaken INTEGER)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The selection, arguments and sort order pass through unchanged, with no grouping.
        return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes the conflicting row and inserts a new one, so a rescanned file
        // gets a fresh _id. If the insert fails, the -1 that insertWithOnConflict returns is
        // appended as the id.
        return ContentUris.withAppendedId(uri, db.insertWithOnConflict(uri.getPathSegments().get(1), null, values, SQLiteDatabase.CONFLICT_REPLACE));
    }

    /** Deletes the row with the URI's id and, as on a device, its file. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = uri.getPathSegments().get(1);
        // Only the id from the URI's last segment selects the row; the selection and its arguments
        // are not used.
        String[] id = {uri.getLastPathSegment()};
        // The file is deleted before the row, while its path can still be read.
        try (Cursor row = db.query(table, new String[]{"_data"}, "_id = ?", id, null, null, null)) {
            while (row.moveToNext()) new File(row.getString(0)).delete();
        }
        return db.delete(table, "_id = ?", id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The media scanner: with this media store installed, adds each existing file to it and reports its content URI
     * on the main looper; without it, only records the paths as Robolectric's scanner does (getSavedPaths).
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner extends ShadowMediaScannerConnection {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            // The paths are always recorded in Robolectric's own scanner, but with a null
            // callback, so the callback runs only once, below.
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
            // This checks which provider serves the images URI. Without this class installed, no
            // rows are added and the callback is never called.
            if (!(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) instanceof MediaStoreStandIn)) return;
            for (String path : paths) {
                File file = new File(path);
                ContentValues values = new ContentValues();
                values.put("_data", path);
                values.put("_display_name", file.getName());
                values.put("datetaken", file.lastModified());
                // The table is chosen by extension alone: ".mp4" goes to video, and every other
                // path goes to images.
                Uri media = path.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // A missing path or a directory is not inserted, and its callback receives a null
                // URI.
                Uri uri = file.isFile() ? context.getContentResolver().insert(media, values) : null;
                // The callback is posted rather than called directly, so it runs on the main
                // thread after scanFile returns, once the test idles the looper.
                if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }
}
