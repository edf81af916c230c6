/*
 * Dismisses the delete confirmation dialog that MoreMenuItemClickListener shows, as its negative
 * button, and leaves the item and list as they were.
 */
package com.evvovik.statusaver.activity;

class CancelListener implements android.content.DialogInterface.OnClickListener {
        final MoreMenuItemClickListener listener;

        CancelListener(MoreMenuItemClickListener listener) {
          this.listener = listener;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }
