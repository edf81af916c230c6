/*
 * Acts on the chosen overflow entry. Report opens ReportDialogFragment with the item. Follow
 * toggles following of the item's author, or asks a logged-out user to log in. Delete asks for
 * confirmation, and DeleteConfirmListener then removes the item. Each dialog listener created here
 * keeps this object, so it can reach the adapter, the activity and the model through it.
 */
package com.evvovik.statusaver.activity;

import com.evvovik.statusaver.R;

import dialogs.ReportDialogFragment;

class MoreMenuItemClickListener implements android.widget.PopupMenu.OnMenuItemClickListener {
    final MoreMenuClickListener listener;
    final android.widget.PopupMenu menu;

    MoreMenuItemClickListener(MoreMenuClickListener listener, android.widget.PopupMenu menu) {
      this.listener = listener;
      this.menu = menu;
    }

    @Override
    public boolean onMenuItemClick(android.view.MenuItem item) {
      if (item.getItemId() == R.id.report) {
        ReportDialogFragment reportDialogFragment = ReportDialogFragment.newInstance();
        android.os.Bundle bundle = new android.os.Bundle();
        // Language is Parcelable, so the item itself is passed as the fragment's argument under
        // the key model.
        bundle.putParcelable("model", listener.model);
        reportDialogFragment.setArguments(bundle);
        reportDialogFragment.show(listener.adapter.activity.getSupportFragmentManager(), "ReportDialogFragment");
      } else if (item.getItemId() == R.id.follow) {
        if (session.UserSession.getUserId().isEmpty()) {
          androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(listener.adapter.activity);
          dialog.setCancelable(true);
          dialog.setTitle(listener.adapter.activity.getResources().getString(R.string.login_needed));
          dialog.setMessage(listener.adapter.activity.getResources().getString(R.string.login_string));
          dialog.setPositiveButton(listener.adapter.activity.getResources().getString(R.string.login_needed), new LoginRedirectListener(this));
          dialog.setNegativeButton(listener.adapter.activity.getResources().getString(R.string.cancel), new DismissListener(this));
          dialog.create().show();
        } else {
          // The flag is flipped locally and the title rewritten. trackFollow then sends only the
          // author's id and the user's id, not the new state.
          listener.model.setFollowing(!listener.model.getFollowing());
          menu.getMenu().getItem(0).setTitle(listener.model.getFollowing() ? "Unfollow" : "Follow");
          TagStatusActivity.trackFollow(listener.adapter.activity, listener.model);
        }
      } else if (item.getItemId() == R.id.delete) {
        // Delete appears only on the owner's own items, so no login check is made here.
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(listener.adapter.activity);
        dialog.setCancelable(true);
        dialog.setTitle(listener.adapter.activity.getResources().getString(R.string.txt_delete_status));
        dialog.setMessage(listener.adapter.activity.getResources().getString(R.string.txt_delete_status_msg));
        dialog.setPositiveButton(listener.adapter.activity.getResources().getString(R.string.txt_delete), new DeleteConfirmListener(this));
        dialog.setNegativeButton(listener.adapter.activity.getResources().getString(R.string.txt_cancel), new CancelListener(this));
        dialog.create().show();
      }
      // Returning true marks every click as handled, including item ids not matched above.
      return true;
    }
  }
