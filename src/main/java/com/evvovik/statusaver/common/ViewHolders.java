/*
 * Looks up the views of one grid item once and keeps them for reuse when the item is bound.
 */
package com.evvovik.statusaver.common;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvovik.statusaver.R;

public class ViewHolders extends RecyclerView.ViewHolder {
    public DynamicHeightImageView thumbImage ;
    public RelativeLayout image_relative;
    public ImageView videoPlayButton,selectedViewIcon;
    public RelativeLayout selectedView;
    /**
     * Each cast assumes the view with that id has that type, or a ClassCastException is thrown. An
     * id missing from the layout leaves its field null.
     */
    public ViewHolders(View itemView) {
        super(itemView);
        thumbImage = (DynamicHeightImageView) itemView.findViewById(R.id.thumb_image_view);
        image_relative = (RelativeLayout)itemView.findViewById(R.id.image_relative);
        videoPlayButton = (ImageView) itemView.findViewById(R.id.iv_play);
        selectedViewIcon = (ImageView) itemView.findViewById(R.id.iv_right);
        selectedView = (RelativeLayout) itemView.findViewById(R.id.ll_right);
    }
}
