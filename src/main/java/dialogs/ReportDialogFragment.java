/*
 * Shows one text field and, on send, passes its text and the id of the Language parcelled under
 * "model" to the activity. The caller must set arguments that hold this parcelable, since
 * requireArguments throws when there are none. The host activity must implement ReportListener, or
 * the cast fails when send is tapped.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evvovik.statusaver.R;

import entity.Language;
import listeners.ReportListener;

/**
 * Asks why the post in the "model" argument is reported, and hands the reason and the post's id to
 * the host activity, a {@link ReportListener}.
 */
public class ReportDialogFragment extends DialogFragment {

    public static ReportDialogFragment newInstance() {
        return new ReportDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Language model = requireArguments().getParcelable("model");
        EditText reason = new EditText(requireContext());
        reason.setHint(R.string.report_hint);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.report_title)
                .setView(reason)
                .setPositiveButton(R.string.report_send, (dialog, which) -> ((ReportListener) requireActivity())
                        .onReportSubmitted(reason.getText().toString(), String.valueOf(model.getId()), null))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
