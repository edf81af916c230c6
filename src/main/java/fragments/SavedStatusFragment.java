/*
 * Reuses the status grid for a single folder, the download folder, and tags every item DOWNLOAD.
 */
package fragments;

import com.evvovik.statusaver.R;

import java.io.File;

import helpers.FileStorage;
import models.SourceType;

/** The statuses saved to the app's download folder; they can be shared or deleted, not saved again. */
public class SavedStatusFragment extends RecentStatusFragment {

    @Override
    File[] folders() {
        return new File[]{new File(FileStorage.getDownloadDirectory(requireContext()))};
    }

    @Override
    SourceType sourceType() {
        return SourceType.DOWNLOAD;
    }

    @Override
    void showEmpty() {
        // Unlike the parent, this attaches no folder-picker tap handler.
        emptyText.setText(R.string.no_saved);
    }
}
