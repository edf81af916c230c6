/*
 * Shows the saved statuses from Constant.downloadedList as a RecyclerView grid. Each thumbnail is
 * sized by its model's ratio, ".mp4" entries get a play button, and a selection overlay appears
 * when the item's path is in ImageFragment.selectedIds. Taps and long presses go to a single
 * listener tagged "downloaded". The overlay is re-checked right after each call, so selection
 * changes show without a rebind. The list is shared by reference with Constant, so clearing it
 * through this adapter empties the shared list too.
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

public class DownloadedAdapter extends RecyclerView.Adapter<ViewHolders> {

    /**
     * This is the same object as Constant.downloadedList at construction, not a copy, so changes
     * made elsewhere show up on the next count or bind.
     */
    private ArrayList<ImageModel> mImageList;
    private Context mContext;
    /**
     * Static, so calling setOnItemClickListener on any DownloadedAdapter replaces the listener for
     * every instance.
     */
    private static OnFragmentItemClickListener listener;
    /**
     * Holds the adapter position of the most recently bound item whose path does not end in
     * ".mp4".
     */
    private int imagePosition=0;

    public DownloadedAdapter(Context context) {
        this.mContext = context;
        this.mImageList = Constant.downloadedList;
    }

    public void setOnItemClickListener(OnFragmentItemClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    @NonNull
    public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_row_view, null);
        return new ViewHolders(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolders holder, final int position) {

        if (mImageList.size() != 0) {
            ImageModel imageModel=mImageList.get(holder.getAdapterPosition());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams();
            float imageRatio=imageModel.getRatio();
            // Height is the width times the model's ratio, truncated to int: width 300 and ratio
            // 1.333 give 399.9, so the height is 399.
            lp.height= (int) (lp.width*imageRatio);
            holder.thumbImage.setLayoutParams(lp);
            // The overlay gets the same params so it covers exactly the thumbnail's area.
            holder.selectedView.setLayoutParams(lp);
            holder.thumbImage.setRatio(imageModel.getRatio());
            holder.thumbImage.setImageURI(Uri.fromFile(new File(mImageList.get(position).getPath())));

            // The match is case-sensitive, so a path ending ".MP4" gets no play button.
            if (mImageList.get(position).getPath().endsWith(".mp4"))
                holder.videoPlayButton.setVisibility(View.VISIBLE);
            else{
                holder.videoPlayButton.setVisibility(View.GONE);
                imagePosition=holder.getAdapterPosition();
            }

            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (mImageList.get(holder.getAdapterPosition()).getPath().endsWith(".mp4"))
                            listener.onItemClick(v, holder.getAdapterPosition(), "downloaded");
                        else
                            listener.onItemClick(v, holder.getAdapterPosition(), "downloaded");
                        // This runs after the listener so that any change the listener made to
                        // selectedIds shows at once; it uses the position captured at bind time.
                        if (ImageFragment.selectedIds.contains(mImageList.get(position).getPath())) {
                            holder.selectedView.setVisibility(View.VISIBLE);
                            holder.selectedViewIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.selectedView.setVisibility(View.GONE);
                            holder.selectedViewIcon.setVisibility(View.GONE);
                        }
                    }
                }
            });

            holder.thumbImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(v, position, "downloaded");
                    }
                    if (ImageFragment.selectedIds.contains(mImageList.get(position).getPath())) {
                        holder.selectedView.setVisibility(View.VISIBLE);
                        holder.selectedViewIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedView.setVisibility(View.GONE);
                        holder.selectedViewIcon.setVisibility(View.GONE);
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });


            // This is set on every bind because rows are recycled; without it a reused row could
            // keep another item's overlay.
            if (ImageFragment.selectedIds.contains(mImageList.get(position).getPath())) {
                holder.selectedView.setVisibility(View.VISIBLE);
                holder.selectedViewIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
                holder.selectedViewIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    public ImageModel getItem(int position) {
        return mImageList.get(position);
    }

    /**
     * Clears the adapter's list and then Constant.downloadedList. No notify method is called, so
     * callers refresh the RecyclerView themselves.
     */
    public void clearData() {
        mImageList.clear();
        Constant.downloadedList.clear();
    }


}
