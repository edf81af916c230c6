/*
 * Dismisses the login prompt raised from LikeButtonListener.liked, as its Cancel button, and
 * leaves the like state unchanged.
 */
package com.evvovik.statusaver.activity;

class LikeDismissListener implements android.content.DialogInterface.OnClickListener {
        final LikeButtonListener listener;

        LikeDismissListener(LikeButtonListener listener) {
          this.listener = listener;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }
