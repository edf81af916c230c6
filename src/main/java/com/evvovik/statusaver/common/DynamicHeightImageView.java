/*
 * Fresco drawee view whose measured height follows its measured width times a set ratio, so grid
 * cells keep their proportions.
 */
package com.evvovik.statusaver.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

@SuppressLint("AppCompatCustomView")
public class DynamicHeightImageView extends SimpleDraweeView {

    /**
     * A ratio of zero keeps the height from normal measurement.
     */
    private float whRatio = 0;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does not request a layout, so a new ratio takes effect at the next measure pass.
     */
    public void setRatio(float ratio) {
        whRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (whRatio != 0) {
            int width = getMeasuredWidth();
            // A width of 300 with a ratio of 1.5 gives 450. The cast truncates, so a width of 301
            // with 0.5 gives 150.
            setMeasuredDimension(width, (int)(width * whRatio));
        }
    }
}
