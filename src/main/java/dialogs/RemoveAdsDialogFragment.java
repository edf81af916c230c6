/*
 * Puts the "price" argument into the buy button's label through a format string; with no price
 * argument the label gets an empty string. The positive button sends "remove_ads" and the negative
 * sends "no_ads" to the activity through ResultDialogFragment.
 */
package dialogs;

import androidx.appcompat.app.AlertDialog;

import com.evvovik.statusaver.R;

/** Offers the no-ads purchase ("remove_ads") or an ad-free time for a rewarded ad ("no_ads"). */
public class RemoveAdsDialogFragment extends ResultDialogFragment {

    public static RemoveAdsDialogFragment newInstance() {
        return new RemoveAdsDialogFragment();
    }

    @Override
    void build(AlertDialog.Builder builder, String price) {
        builder.setTitle(R.string.remove_ads).setMessage(R.string.remove_ads_msg)
                .setPositiveButton(getString(R.string.buy, price), answer("remove_ads"))
                .setNegativeButton(R.string.watch_video, answer("no_ads"));
    }
}
