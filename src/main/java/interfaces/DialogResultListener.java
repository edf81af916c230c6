/*
 * Callback an activity implements to get a dialog's result; onDialogClosed reports a close without
 * one.
 */
package interfaces;

import android.net.Uri;

/**
 * The answer of a dialog to the activity that shows it: the chosen value, the dialog's name
 * (for example "language" or "popup") and a link.
 */
public interface DialogResultListener {
    void onDialogResult(String value, String fromFrag, Uri link);

    void onDialogClosed();
}
