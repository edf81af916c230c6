/*
 * Dismisses the login prompt raised from ShareLikeClickListener, as its Cancel button, and leaves
 * the item unchanged.
 */
package com.evvovik.statusaver.activity;

class ShareDismissListener implements android.content.DialogInterface.OnClickListener {
        final ShareLikeClickListener listener;

        ShareDismissListener(ShareLikeClickListener listener) {
          this.listener = listener;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }
