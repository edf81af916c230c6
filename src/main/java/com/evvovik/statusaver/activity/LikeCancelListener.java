/*
 * Dismisses the login prompt raised from LikeButtonListener.unLiked, as its Cancel button, and
 * leaves the like state unchanged.
 */
package com.evvovik.statusaver.activity;

class LikeCancelListener implements android.content.DialogInterface.OnClickListener {
        final LikeButtonListener listener;

        LikeCancelListener(LikeButtonListener listener) {
          this.listener = listener;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }
