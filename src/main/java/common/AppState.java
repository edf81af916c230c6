/*
 * Sets a flag the saved-media lists can read, then asks the media scanner to index the new file.
 * The scan runs asynchronously with no callback, so the flag is already set before the scan
 * finishes.
 */
package common;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** App-wide state of saved media. */
public class AppState {

    /** Set when a file was saved and the lists showing saved media have not reloaded yet. */
    public static boolean resultPending;

    /** Registers a saved file with the media store so galleries and the saved lists find it. */
    public static void refreshMedia(Context context, File file) {
        resultPending = true;
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
