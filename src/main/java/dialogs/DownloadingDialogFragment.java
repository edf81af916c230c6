/*
 * Supplies only a title, a message and one button. ResultDialogFragment builds the dialog and
 * sends "popup" to the activity on OK. The price argument is ignored.
 */
package dialogs;

import androidx.appcompat.app.AlertDialog;

import com.evvovik.statusaver.R;

/** How statuses get here; OK answers "popup", on which the activity loads the statuses. */
public class DownloadingDialogFragment extends ResultDialogFragment {

    public static DownloadingDialogFragment newInstance() {
        return new DownloadingDialogFragment();
    }

    @Override
    void build(AlertDialog.Builder builder, String price) {
        builder.setTitle(R.string.ripple).setMessage(R.string.downloading_msg)
                .setPositiveButton(R.string.ok, answer("popup"));
    }
}
