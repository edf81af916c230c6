/*
 * Positive button of the login prompt raised by ShareLikeClickListener: it closes the dialog and
 * opens LoginActivity from the adapter's activity.
 */
package com.evvovik.statusaver.activity;

class ShareLoginRedirectListener implements android.content.DialogInterface.OnClickListener {
        final ShareLikeClickListener listener;

        ShareLoginRedirectListener(ShareLikeClickListener listener) {
          this.listener = listener;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
          dialog.dismiss();
          listener.adapter.activity.startActivity(new android.content.Intent(listener.adapter.activity, LoginActivity.class));
        }
      }
