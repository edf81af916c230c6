/*
 * Builds its own children, a full-size DotsView behind a centred text label, and acts as its own
 * click listener. A tap flips the stored state through setLiked, which recolours the label. On a
 * like, the tap then runs the dots' progress from 0 to 1 over 700 ms. Last, it calls liked or
 * unLiked on the listener, if one is set.
 */
package com.evvovik.statusaver.utils.like;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A like toggle: a tap flips it, tells the listener, and a like bursts the dots around it.
 * {@link #setLiked} only shows a state and tells no one.
 */
public class LikeButton extends FrameLayout implements View.OnClickListener {

    private final DotsView dotsView;
    private final TextView icon;
    private boolean liked;
    private OnLikeListener likeListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotsView = new DotsView(context, null);
        addView(dotsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        icon = new TextView(context);
        icon.setText("Like");
        icon.setTextColor(0xFFFFFFFF);
        icon.setGravity(Gravity.CENTER);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Sets the unliked colour through the same path a tap uses, while the listener is still
        // null.
        setLiked(false);
        setOnClickListener(this);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        icon.setBackgroundColor(liked ? 0xFFE53935 : 0xFF9E9E9E);
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    @Override
    public void onClick(View v) {
        // The state flips first, so both checks below read the new value.
        setLiked(!liked);
        if (liked) {
            ObjectAnimator.ofFloat(dotsView, DotsView.DOTS_PROGRESS, 0f, 1f).setDuration(700).start();
        }
        if (likeListener != null) {
            if (liked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }
}
