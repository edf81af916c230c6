/*
 * Dialog button handler that opens PermissionDialogFragment on the host activity's support
 * fragment manager, whichever button was pressed.
 */
package com.evvovik.statusaver.activity;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import dialogs.PermissionDialogFragment;

class PermissionDialogConfirmListener implements DialogInterface.OnClickListener {
    final HomeActivity.ActivityResultLaunchers launchers;

    PermissionDialogConfirmListener(HomeActivity.ActivityResultLaunchers launchersRef) {
        this.launchers = launchersRef;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // host.context must be a FragmentActivity, or the cast throws ClassCastException before
        // anything is shown.
        PermissionDialogFragment.newInstance().show(((FragmentActivity) launchers.host.context).getSupportFragmentManager(), "PermissionDialogFragment");
    }
}
