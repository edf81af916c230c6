/*
 * Pages through full-screen views of the given ImageModel list, one zoomable image per page loaded
 * from the model's file path. ViewPager calls instantiateItem to create and add a page and
 * destroyItem to remove it. The page view itself serves as the key object.
 */
package com.evvovik.statusaver.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvovik.statusaver.R;
import com.evvovik.statusaver.model.ImageModel;
import com.evvovik.statusaver.zoomableview.ZoomableDraweeView;

import java.io.File;
import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity activity;
    /**
     * This is the caller's list, held by reference, so clear() empties it for the caller as well.
     */
    private ArrayList<ImageModel> imageList;
    /**
     * Overwritten on every instantiateItem. ViewPager also builds neighbouring pages, so it need
     * not be the page on screen.
     */
    public ZoomableDraweeView touchImageView;


    public FullScreenImageAdapter(Activity activity, ArrayList<ImageModel> imageList) {
        this.activity = activity;
        this.imageList = imageList;
    }


    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Page keys are the inflated views, so a page matches only its own view. The cast requires
        // the layout's root to be a RelativeLayout.
        return view == (RelativeLayout) object;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so that the view can be added to the pager explicitly below and
        // returned as the key.
        view = inflater.inflate(R.layout.full_image_row, container, false);

        touchImageView = view.findViewById(R.id.image_full_view);
        touchImageView.setImageURI(Uri.fromFile(new File(imageList.get(position).getPath())));
        ((ViewPager) container).addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    /**
     * getCount drops to zero, and notifyDataSetChanged makes the pager refresh its pages.
     */
    public void  clear() {
        imageList.clear();
        notifyDataSetChanged();
    }

}
