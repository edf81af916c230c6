/*
 * Runs when the user confirms deleting their own status. It closes the dialog, asks the server to
 * delete the video with the loader shown, and removes the row locally at once without waiting for
 * the reply.
 */
package com.evvovik.statusaver.activity;

import api.ApiEndpoints;

import java.util.HashMap;

class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
        final MoreMenuItemClickListener listener;

        DeleteConfirmListener(MoreMenuItemClickListener listener) {
          this.listener = listener;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
          dialog.dismiss();
          HashMap<String, String> params = new HashMap<>();
          params.put("video_id", String.valueOf(listener.listener.model.getId()));
          TagStatusActivity.getApiClient(listener.listener.adapter.activity).request(ApiEndpoints.VIDEO_STATUS_DELETE, "video_status_delete", params, true);
          // The position is read again for the notify call below. It is still the same there,
          // because the adapter has not yet been told of the removal, so both calls agree.
          TagStatusActivity.getVideoItems(listener.listener.adapter.activity).remove(listener.listener.holder.getBindingAdapterPosition());
          TagStatusActivity.getAdapter(listener.listener.adapter.activity).notifyItemRemoved(listener.listener.holder.getBindingAdapterPosition());
        }
      }
