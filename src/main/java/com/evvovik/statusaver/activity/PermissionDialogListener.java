/*
 * Dialog button handler that shows PermissionDialogFragment through the host's support fragment
 * manager, whatever button index arrives.
 */
package com.evvovik.statusaver.activity;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import dialogs.PermissionDialogFragment;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    final HomeActivity.ActivityResultLaunchers launchers;

    PermissionDialogListener(HomeActivity.ActivityResultLaunchers launchersRef) {
        this.launchers = launchersRef;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The cast requires host.context to be a FragmentActivity; any other context throws
        // ClassCastException here.
        PermissionDialogFragment.newInstance().show(((FragmentActivity) launchers.host.context).getSupportFragmentManager(), "PermissionDialogFragment");
    }
}
