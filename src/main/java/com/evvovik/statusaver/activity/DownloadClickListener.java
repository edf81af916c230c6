/*
 * Handles a tap on a row's download area. If the video's file is already in the download folder,
 * it is shared straight away. Otherwise a VideoDownloadTask fetches it with sharing turned on, so
 * it is shared once saved.
 */
package com.evvovik.statusaver.activity;

class DownloadClickListener implements android.view.View.OnClickListener {
    final TagStatusAdapter adapter;
    final entity.Language model;
    final TagStatusActivity.ViewHolder holder;

    DownloadClickListener(TagStatusAdapter adapter, entity.Language model, TagStatusActivity.ViewHolder holder) {
      this.adapter = adapter;
      this.model = model;
      this.holder = holder;
    }

    @Override
    public void onClick(android.view.View v) {
      String fileName = model.getVideoUrl().substring(model.getVideoUrl().lastIndexOf('/') + 1);
      // This must build the same name as VideoDownloadTask.doInBackground, or a downloaded file is
      // never found. For example, id 42, size 720 by 1280 and a URL ending abc.mp4 give
      // S_42_720X1280_abc.mp4.
      String filePath = model.getId() + "_" + model.getWidth() + "X" + model.getHeight() + "_" + fileName;
      java.io.File file = new java.io.File(helpers.FileStorage.getDownloadDirectory(adapter.activity) + "/S_" + filePath);
      if (!file.exists()) {
        adapter.activity.new VideoDownloadTask(holder.progressBar, holder.downloadLayout, model, true).execute(model.getVideoUrl());
      } else {
        TagStatusActivity.trackShare(adapter.activity, model);
        TagStatusActivity.shareFileStatic(adapter.activity, file.getAbsolutePath());
      }
    }
  }
