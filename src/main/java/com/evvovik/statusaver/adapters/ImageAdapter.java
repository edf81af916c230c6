/*
 * Shows Constant.imageList as a RecyclerView grid of still images. Each thumbnail is sized from
 * its model's ratio and gets a selection overlay when its path is in ImageFragment.selectedIds.
 * Taps and long presses go to one listener tagged "image", after which the overlay is re-read so
 * the listener's selection changes appear without a rebind. setSelectedIds rebinds every row after
 * outside selection changes, and scanData passes a path on to the listener.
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

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ViewHolders> {

    /**
     * This is the same object as Constant.imageList, so rows show whatever that shared list holds
     * at bind time.
     */
    private ArrayList<ImageModel> mImageList;
    private Context mContext;
    /**
     * Static, so setting it on one ImageAdapter applies to every instance.
     */
    private static OnFragmentItemClickListener listener;

    public ImageAdapter(Context context) {
        this.mContext = context;
        this.mImageList = Constant.imageList;
    }

    @Override
    @NonNull
    public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_row_view, null);
        return new ViewHolders(v);
    }

    public void setOnItemClickListener(OnFragmentItemClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolders holder, final int position) {

        ImageModel imageModel = mImageList.get(holder.getAdapterPosition());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams();
        float imageRatio = imageModel.getRatio();
        // Height is the width times the ratio, truncated: width 200 with ratio 1.77 gives 354. The
        // overlay takes the same params so it covers the thumbnail.
        lp.height = (int) (lp.width * imageRatio);
        holder.thumbImage.setLayoutParams(lp);
        holder.selectedView.setLayoutParams(lp);
        holder.thumbImage.setRatio(imageModel.getRatio());
        // Loads from the File given by getFilePath rather than getPath; the selection checks below
        // still key on getPath.
        holder.thumbImage.setImageURI(Uri.fromFile(mImageList.get(position).getFilePath()));
        // Rows share the image_row_view layout with video rows, so the play button is hidden
        // explicitly here.
        holder.videoPlayButton.setVisibility(View.GONE);

        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position, "image");
                }
                // Read after the listener runs so its change to selectedIds shows on this row at
                // once.
                if (ImageFragment.selectedIds.contains(mImageList.get(position).getPath())) {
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
                    listener.onItemLongClick(v, position, "image");
                }
                if (ImageFragment.selectedIds.contains(mImageList.get(position).getPath())) {
                    holder.selectedView.setVisibility(View.VISIBLE);
                    holder.selectedViewIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedView.setVisibility(View.GONE);
                    holder.selectedViewIcon.setVisibility(View.GONE);
                }
                // Returning true consumes the long press, so the tap listener is not also
                // triggered.
                return true;
            }
        });

        // Needed on every bind, since recycled rows would otherwise keep the previous item's
        // overlay.
        if (ImageFragment.selectedIds.contains(mImageList.get(position).getPath())) {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.selectedViewIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
            holder.selectedViewIcon.setVisibility(View.GONE);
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
     * Takes no ids; it only rebinds every row so each overlay is re-read from selectedIds.
     */
    public void setSelectedIds() {
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no listener is set.
     */
    public void scanData(String path) {
        if (listener != null) {
            listener.onItemScanData(path);
        }
    }


}
