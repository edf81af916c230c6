/*
 * Handles a tap on a row's share area with the same steps as LikeButtonListener. A logged-out user
 * is offered the login screen. For a logged-in user, the item's liked flag and like count are
 * flipped, the likes text is redrawn through formatCount and a like request goes out through
 * trackLike.
 */
package com.evvovik.statusaver.activity;

import com.evvovik.statusaver.R;

class ShareLikeClickListener implements android.view.View.OnClickListener {
    final TagStatusAdapter adapter;
    final entity.Language model;
    final TagStatusActivity.ViewHolder holder;

    ShareLikeClickListener(TagStatusAdapter adapter, entity.Language model, TagStatusActivity.ViewHolder holder) {
      this.adapter = adapter;
      this.model = model;
      this.holder = holder;
    }

    @Override
    public void onClick(android.view.View v) {
      if (session.UserSession.getUserId().isEmpty()) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(adapter.activity);
        dialog.setCancelable(true);
        dialog.setTitle(adapter.activity.getResources().getString(R.string.login_needed));
        dialog.setMessage(adapter.activity.getResources().getString(R.string.login_string));
        dialog.setPositiveButton(adapter.activity.getResources().getString(R.string.login_needed), new ShareLoginRedirectListener(this));
        dialog.setNegativeButton(adapter.activity.getResources().getString(R.string.cancel), new ShareDismissListener(this));
        dialog.create().show();
      } else {
        // The flip follows the model's current flag: an unliked item with 4 likes becomes liked
        // with 5.
        if (model.isLiked()) {
          model.setLiked(false);
          model.setLikeCount(model.getLikeCount() - 1);
        } else {
          model.setLiked(true);
          model.setLikeCount(model.getLikeCount() + 1);
        }
        holder.likesCount.setText(adapter.activity.formatCount(model.getLikeCount()));
        TagStatusActivity.trackLike(adapter.activity, model);
      }
    }
  }
