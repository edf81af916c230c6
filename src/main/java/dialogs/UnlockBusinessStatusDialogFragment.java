/*
 * Puts the "price" argument into the unlock button's label; an absent price leaves an empty string
 * there. The positive button sends "unlock_status" and the negative sends "watch_ads" to the
 * activity through ResultDialogFragment.
 */
package dialogs;

import androidx.appcompat.app.AlertDialog;

import com.evvovik.statusaver.R;

/** Offers the business-status purchase ("unlock_status") or the screen after a rewarded ad ("watch_ads"). */
public class UnlockBusinessStatusDialogFragment extends ResultDialogFragment {

    public static UnlockBusinessStatusDialogFragment newInstance() {
        return new UnlockBusinessStatusDialogFragment();
    }

    @Override
    void build(AlertDialog.Builder builder, String price) {
        builder.setTitle(R.string.app_name_business).setMessage(R.string.unlock_business_msg)
                .setPositiveButton(getString(R.string.unlock, price), answer("unlock_status"))
                .setNegativeButton(R.string.watch_video, answer("watch_ads"));
    }
}
