/*
 * Reacts to a row's LikeButton. A logged-out user, meaning an empty user id, gets a dialog that
 * offers the login screen. Otherwise the item's liked flag and count are flipped, the count text
 * is redrawn and the like is sent to the server. Both callbacks flip the model's own flag rather
 * than follow which callback fired, so the model's state decides the direction.
 */
package com.evvovik.statusaver.activity;

import com.evvovik.statusaver.R;

class LikeButtonListener implements com.evvovik.statusaver.utils.like.OnLikeListener {
    final TagStatusAdapter adapter;
    final entity.Language model;
    final TagStatusActivity.ViewHolder holder;

    LikeButtonListener(TagStatusAdapter adapter, entity.Language model, TagStatusActivity.ViewHolder holder) {
      this.adapter = adapter;
      this.model = model;
      this.holder = holder;
    }

    @Override
    public void liked(com.evvovik.statusaver.utils.like.LikeButton likeButton) {
      // An empty id from UserSession means no one is logged in, so nothing is changed and only the
      // prompt appears.
      if (session.UserSession.getUserId().isEmpty()) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(adapter.activity);
        dialog.setCancelable(true);
        dialog.setTitle(adapter.activity.getResources().getString(R.string.login_needed));
        dialog.setMessage(adapter.activity.getResources().getString(R.string.login_string));
        dialog.setPositiveButton(adapter.activity.getResources().getString(R.string.login_needed), new LikeLoginRedirectListener(this));
        dialog.setNegativeButton(adapter.activity.getResources().getString(R.string.cancel), new LikeDismissListener(this));
        dialog.create().show();
      } else {
        // The count moves by one each way: at 999, a like gives 1000, which formatCount shows as
        // 1.0k.
        if (model.isLiked()) {
          model.setLiked(false);
          model.setLikeCount(model.getLikeCount() - 1);
        } else {
          model.setLiked(true);
          model.setLikeCount(model.getLikeCount() + 1);
        }
        holder.likesCount.setText(adapter.activity.formatCount(model.getLikeCount()));
        // trackLike sends the same request for a like and an unlike, carrying only the item id and
        // the user id.
        TagStatusActivity.trackLike(adapter.activity, model);
      }
    }

    @Override
    public void unLiked(com.evvovik.statusaver.utils.like.LikeButton likeButton) {
      // This is the same as liked, except that the Cancel button uses LikeCancelListener.
      if (session.UserSession.getUserId().isEmpty()) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(adapter.activity);
        dialog.setCancelable(true);
        dialog.setTitle(adapter.activity.getResources().getString(R.string.login_needed));
        dialog.setMessage(adapter.activity.getResources().getString(R.string.login_string));
        dialog.setPositiveButton(adapter.activity.getResources().getString(R.string.login_needed), new LikeLoginRedirectListener(this));
        dialog.setNegativeButton(adapter.activity.getResources().getString(R.string.cancel), new LikeCancelListener(this));
        dialog.create().show();
      } else {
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
