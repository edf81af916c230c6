/*
 * Puts a message and one OK button into the builder that ResultDialogFragment creates, and the
 * button sends "permission" to the activity. No title is set, and price is unused.
 */
package dialogs;

import androidx.appcompat.app.AlertDialog;

import com.evvovik.statusaver.R;

/** Asks for the .Statuses folder; OK answers "permission", on which the activity opens the folder picker. */
public class PermissionDialogFragment extends ResultDialogFragment {

    public static PermissionDialogFragment newInstance() {
        return new PermissionDialogFragment();
    }

    @Override
    void build(AlertDialog.Builder builder, String price) {
        builder.setMessage(R.string.permission_msg).setPositiveButton(R.string.ok, answer("permission"));
    }
}
