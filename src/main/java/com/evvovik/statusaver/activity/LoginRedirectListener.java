/*
 * Positive button of the follow login prompt: it closes the dialog and opens LoginActivity,
 * reaching the activity through MoreMenuItemClickListener and then MoreMenuClickListener.
 */
package com.evvovik.statusaver.activity;

class LoginRedirectListener implements android.content.DialogInterface.OnClickListener {
        final MoreMenuItemClickListener listener;

        LoginRedirectListener(MoreMenuItemClickListener listener) {
          this.listener = listener;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
          dialog.dismiss();
          listener.listener.adapter.activity.startActivity(new android.content.Intent(listener.listener.adapter.activity, LoginActivity.class));
        }
      }
