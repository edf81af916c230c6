/*
 * StatusActionDialog calls onLoadingChanged(true), later false, then onMediaSaved only on success.
 */
package listeners;

import android.net.Uri;

/** Hears from {@link fragments.StatusActionDialog}: the fetch running, then the saved file and the action it was for. */
public interface ProgressListener {
    void onMediaSaved(String path, String action, Uri uri);

    void onLoadingChanged(boolean loading);
}
