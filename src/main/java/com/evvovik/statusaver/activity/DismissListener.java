/*
 * Dismisses the login prompt shown when a logged-out user picks follow in the overflow menu, and
 * changes nothing else.
 */
package com.evvovik.statusaver.activity;

class DismissListener implements android.content.DialogInterface.OnClickListener {
        final MoreMenuItemClickListener listener;

        DismissListener(MoreMenuItemClickListener listener) {
          this.listener = listener;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }
