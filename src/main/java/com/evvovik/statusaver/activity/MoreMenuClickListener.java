/*
 * Opens a row's overflow menu and picks which entries to show, based on whether the current user
 * owns the item. Clicks on those entries are then handled by MoreMenuItemClickListener.
 */
package com.evvovik.statusaver.activity;

import com.evvovik.statusaver.R;

class MoreMenuClickListener implements android.view.View.OnClickListener {
    final TagStatusAdapter adapter;
    final entity.Language model;
    final TagStatusActivity.ViewHolder holder;

    MoreMenuClickListener(TagStatusAdapter adapter, entity.Language model, TagStatusActivity.ViewHolder holder) {
      this.adapter = adapter;
      this.model = model;
      this.holder = holder;
    }

    @Override
    public void onClick(android.view.View v) {
      android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(adapter.activity, v);
      popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
      // The item's owner sees only entry 2, and anyone else sees entries 0 and 1. The ids are
      // compared as strings, which is why the model's user id goes through toString.
      if (model.getUserId().toString().equals(session.UserSession.getUserId())) {
        popupMenu.getMenu().getItem(0).setVisible(false);
        popupMenu.getMenu().getItem(1).setVisible(false);
        popupMenu.getMenu().getItem(2).setVisible(true);
      } else {
        popupMenu.getMenu().getItem(0).setVisible(true);
        popupMenu.getMenu().getItem(1).setVisible(true);
        popupMenu.getMenu().getItem(2).setVisible(false);
        // Entry 0 is the follow toggle, so its title follows the item's current following flag.
        popupMenu.getMenu().getItem(0).setTitle(model.getFollowing() ? "Unfollow" : "Follow");
      }
      popupMenu.setOnMenuItemClickListener(new MoreMenuItemClickListener(this, popupMenu));
      popupMenu.show();
    }
  }
