/*
 * Keeps the status grid but passes only files older than a day.
 */
package fragments;

import java.io.File;

/** The statuses kept in the folder after their day on WhatsApp ended: viewed, no longer shown there. */
public class ViewedStatusFragment extends RecentStatusFragment {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Override
    boolean shows(File file) {
        // For example, a file last modified 25 hours ago passes, and one from 23 hours ago is left
        // out.
        return file.lastModified() < System.currentTimeMillis() - DAY;
    }
}
