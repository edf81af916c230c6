/*
 * Ad callback for a tap on a profile picture: whether the ad closes or fails, it opens
 * MyProfileActivity with the tapped item under the key model.
 */
package com.evvovik.statusaver.activity;

class ProfileOpenCallback implements listeners.AdCallback {
    final ThumbClickListener listener;

    ProfileOpenCallback(ThumbClickListener listener) {
      this.listener = listener;
    }

    @Override
    public void onAdClosed() {
      android.content.Intent intent = new android.content.Intent(listener.adapter.activity, MyProfileActivity.class);
      intent.putExtra("model", listener.model);
      listener.adapter.activity.startActivity(intent);
    }
    @Override
    public void onAdFailed(int code) {
      android.content.Intent intent = new android.content.Intent(listener.adapter.activity, MyProfileActivity.class);
      intent.putExtra("model", listener.model);
      listener.adapter.activity.startActivity(intent);
    }
  }
