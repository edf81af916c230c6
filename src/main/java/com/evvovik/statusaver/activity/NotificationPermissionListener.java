/*
 * Dialog button handler that asks for the POST_NOTIFICATIONS runtime permission; the answer
 * reaches HomeActivity's permission-result callback with request code 225.
 */
package com.evvovik.statusaver.activity;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class NotificationPermissionListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    NotificationPermissionListener(HomeActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 225);
    }
}
