/*
 * Single-method callback from the report dialog to its host.
 */
package listeners;

import android.net.Uri;

/** Receives what the report dialog submits for a video. */
public interface ReportListener {
    void onReportSubmitted(String reportText, String itemId, Uri reportFileUri);
}
