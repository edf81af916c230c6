/*
 * Opens VideoStatusFullActivity after the thumb-click ad, and takes the same path whether the ad
 * was closed or failed to show. It hands over the whole loaded list, the tapped row, the category
 * and the paging state in a bundle. It launches the viewer through the activity's ViewerLauncher,
 * not startActivity.
 */
package com.evvovik.statusaver.activity;

import api.ApiEndpoints;

class FullViewOpenCallback implements listeners.AdCallback {
    final FullViewClickListener listener;

    FullViewOpenCallback(FullViewClickListener listener) {
      this.listener = listener;
    }

    @Override
    public void onAdClosed() {
      android.os.Bundle bundle = new android.os.Bundle();
      bundle.putParcelableArrayList("list", listener.list);
      // The layout position is read now, when the ad is done, not at the moment the thumbnail was
      // tapped.
      bundle.putInt("pos", listener.holder.getLayoutPosition());
      // page holds the next page not yet fetched: after two non-empty responses it is 3, so the
      // viewer can carry on loading from there.
      bundle.putInt("page", TagStatusActivity.getPage(listener.adapter.activity));
      bundle.putString("api", ApiEndpoints.VIDEO_STATUS_BY_CATEGORY);
      bundle.putString("category_id", String.valueOf(TagStatusActivity.getCurrentModel(listener.adapter.activity).getId()));
      android.content.Intent intent = new android.content.Intent(listener.adapter.activity, VideoStatusFullActivity.class);
      intent.putExtra(common.IntentUtils.EXTRA_BUNDLE, bundle);
      TagStatusActivity.getViewerLauncher(listener.adapter.activity).launch(intent);
    }
    @Override
    public void onAdFailed(int code) {
      android.os.Bundle bundle = new android.os.Bundle();
      bundle.putParcelableArrayList("list", listener.list);
      bundle.putInt("pos", listener.holder.getLayoutPosition());
      bundle.putInt("page", TagStatusActivity.getPage(listener.adapter.activity));
      bundle.putString("api", ApiEndpoints.VIDEO_STATUS_BY_CATEGORY);
      bundle.putString("category_id", String.valueOf(TagStatusActivity.getCurrentModel(listener.adapter.activity).getId()));
      android.content.Intent intent = new android.content.Intent(listener.adapter.activity, VideoStatusFullActivity.class);
      intent.putExtra(common.IntentUtils.EXTRA_BUNDLE, bundle);
      TagStatusActivity.getViewerLauncher(listener.adapter.activity).launch(intent);
    }
  }
