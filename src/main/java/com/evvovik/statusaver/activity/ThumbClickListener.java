/*
 * Handles a tap on a row's profile picture. It sets ProfileOpenCallback as the ad callback and
 * asks AdManager for a thumb-click ad. The author's profile opens once the ad closes or fails.
 */
package com.evvovik.statusaver.activity;

import ads.AdManager;
import ads.AdPlacement;

class ThumbClickListener implements android.view.View.OnClickListener {
    final TagStatusAdapter adapter;
    final entity.Language model;

    ThumbClickListener(TagStatusAdapter adapter, entity.Language model) {
      this.adapter = adapter;
      this.model = model;
    }

    @Override
    public void onClick(android.view.View v) {
      // The callback is set first so that it is in place when showAd reports the ad result.
      AdManager.setAdCallback(new ProfileOpenCallback(this));
      // The start and interval from AppConfig are passed on to AdManager.showAd.
      AdManager.showAd(adapter.activity, AdPlacement.VIDEO_STATUS_THUMB_CLICK, utils.AppConfig.THUMB_CLICK_AD_START, utils.AppConfig.THUMB_CLICK_AD_INTERVAL);
    }
  }
