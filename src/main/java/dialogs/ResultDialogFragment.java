/*
 * Template for the dialogs with one or two choices. onCreateDialog makes the builder, lets the
 * subclass fill it, and creates the dialog. answer makes a button listener that reports the result
 * name to the activity. The activity must implement DialogResultListener, or a click fails the
 * cast.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import interfaces.DialogResultListener;

/** A dialog whose buttons answer the activity, a DialogResultListener, with a result name. */
public abstract class ResultDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Missing arguments and a missing key both give "".
        build(builder, getArguments() == null ? "" : getArguments().getString("price", ""));
        return builder.create();
    }

    /** Fills in the dialog; price is the "price" argument of the purchase dialogs, or "". */
    abstract void build(AlertDialog.Builder builder, String price);

    DialogInterface.OnClickListener answer(String result) {
        return (dialog, which) -> ((DialogResultListener) requireActivity()).onDialogResult("", result, null);
    }
}
