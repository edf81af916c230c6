/*
 * Shows a two-button alert. The positive button opens the app's store listing through a market:
 * link. The negative button, with a null listener, only closes the dialog.
 */
package fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evvovik.statusaver.R;

/** Offers the maker's Quotes app on the Play Store. */
public class MoreAppFragment extends DialogFragment {

    public static MoreAppFragment newInstance() {
        return new MoreAppFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.more_apps).setMessage(R.string.more_apps_msg)
                .setPositiveButton(R.string.open, (dialog, which) -> {
                    try {
                        // The market: scheme needs an installed store app to handle it. When none
                        // does, ActivityNotFoundException is caught and only its stack trace is
                        // printed, so the tap does nothing visible.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evvovik.quotes")));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.close, null)
                .create();
    }
}
