/*
 * Shows Constant.videoList as a RecyclerView grid of video thumbnails. Each thumbnail is sized
 * from its model's ratio, always shows the play button, and gets a selection overlay when its path
 * is in ImageFragment.selectedIds. Taps and long presses go to one listener tagged "video", and
 * the overlay is re-read afterwards so selection changes appear without a rebind. setSelectedIds
 * rebinds every row, and scanData forwards a path to the listener.
 */
package com.evvovik.statusaver.adapters;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.common.Constant;
import com.evvovik.statusaver.common.ViewHolders;
import com.evvovik.statusaver.fragment.ImageFragment;
import com.evvovik.statusaver.interfaces.OnFragmentItemClickListener;
import com.evvovik.statusaver.model.ImageModel;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<ViewHolders> {

    /**
     * Shared with Constant.videoList by reference rather than copied, so its size and contents
     * follow that list.
     */
    private ArrayList<ImageModel> mVideoList;
    private Context mContext;
    /**
     * Static, so the last listener set on any VideoAdapter serves all of them.
     */
    private static OnFragmentItemClickListener listener;

    public VideoAdapter(Context context) {
        this.mContext = context;
        this.mVideoList = Constant.videoList;
    }

    public void setOnItemClickListener(OnFragmentItemClickListener clickListener) {
        listener = clickListener;
    }


    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    public ImageModel getItem(int position) {
        return mVideoList.get(position);
    }

    /**
     * Takes no ids; it only rebinds every row so each overlay is re-read from selectedIds.
     */
    public void setSelectedIds() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_row_view, null);
        return new ViewHolders(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolders holder, final int position) {

            ImageModel imageModel=mVideoList.get(holder.getAdapterPosition());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams();
            float imageRatio=imageModel.getRatio();
            // Height is the layout width scaled by the ratio and truncated: width 360 with ratio
            // 0.5625 gives 202.5, so the height is 202. The overlay reuses these params.
            lp.height= (int) (lp.width*imageRatio);
            holder.thumbImage.setLayoutParams(lp);
            holder.selectedView.setLayoutParams(lp);
            holder.thumbImage.setRatio(imageModel.getRatio());
            // Loads the thumbnail from the model's path as a file URI. No ".mp4" check is made, so
            // every item here gets the play button below.
            holder.thumbImage.setImageURI(Uri.fromFile(new File(mVideoList.get(position).getPath())));
            holder.videoPlayButton.setVisibility(View.VISIBLE);

            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position, "video");
                    }
                    // Checked after the listener so that any change it made to selectedIds shows
                    // at once.
                    if (ImageFragment.selectedIds.contains(mVideoList.get(position).getPath())) {
                        holder.selectedView.setVisibility(View.VISIBLE);
                        holder.selectedViewIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedView.setVisibility(View.GONE);
                        holder.selectedViewIcon.setVisibility(View.GONE);
                    }
                }
            });

            holder.thumbImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(v, position, "video");
                    }
                    if (ImageFragment.selectedIds.contains(mVideoList.get(position).getPath())) {
                        holder.selectedView.setVisibility(View.VISIBLE);
                        holder.selectedViewIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedView.setVisibility(View.GONE);
                        holder.selectedViewIcon.setVisibility(View.GONE);
                    }
                    // Returning true consumes the long press, so no tap follows.
                    return true;
                }
            });


            // Runs on every bind so a recycled row never keeps the previous item's overlay.
            if (ImageFragment.selectedIds.contains(mVideoList.get(holder.getAdapterPosition()).getPath())) {
                holder.selectedView.setVisibility(View.VISIBLE);
                holder.selectedViewIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
                holder.selectedViewIcon.setVisibility(View.GONE);
            }
        }


    /**
     * Forwards the path only when a listener is set; otherwise the call is dropped.
     */
    public void scanData(String path) {
        if (listener != null) {
            listener.onItemScanData(path);
        }
    }

}
