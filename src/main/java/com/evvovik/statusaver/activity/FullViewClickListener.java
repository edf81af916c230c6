/*
 * Handles a tap on a row's thumbnail by asking AdManager to show an ad for the thumb-click
 * placement. FullViewOpenCallback opens the full-screen viewer whether the ad closes or fails.
 */
package com.evvovik.statusaver.activity;

import ads.AdManager;
import ads.AdPlacement;

class FullViewClickListener implements android.view.View.OnClickListener {
    final TagStatusAdapter adapter;
    final java.util.ArrayList list;
    final TagStatusActivity.ViewHolder holder;

    FullViewClickListener(TagStatusAdapter adapter, java.util.ArrayList list, TagStatusActivity.ViewHolder holder) {
      this.adapter = adapter;
      this.list = list;
      this.holder = holder;
    }

    @Override
    public void onClick(android.view.View v) {
      // The callback is set before showAd so that it is in place when the ad result comes back.
      AdManager.setAdCallback(new FullViewOpenCallback(this));
      AdManager.showAd(adapter.activity, AdPlacement.VIDEO_STATUS_THUMB_CLICK, utils.AppConfig.THUMB_CLICK_AD_START, utils.AppConfig.THUMB_CLICK_AD_INTERVAL);
    }
  }
