/*
 * Gives the same two answers as RemoveAdsDialogFragment, "remove_ads" and "no_ads", but with its
 * own title and a fixed button label, so the price argument is unused. ResultDialogFragment builds
 * the dialog.
 */
package dialogs;

import androidx.appcompat.app.AlertDialog;

import com.evvovik.statusaver.R;

/** Offered after many app opens with ads: the same choices as RemoveAdsDialogFragment. */
public class TiredAdsDialogFragment extends ResultDialogFragment {

    public static TiredAdsDialogFragment newInstance() {
        return new TiredAdsDialogFragment();
    }

    @Override
    void build(AlertDialog.Builder builder, String price) {
        builder.setTitle(R.string.tired_ads_title).setMessage(R.string.remove_ads_msg)
                .setPositiveButton(R.string.remove_ads, answer("remove_ads"))
                .setNegativeButton(R.string.watch_video, answer("no_ads"));
    }
}
