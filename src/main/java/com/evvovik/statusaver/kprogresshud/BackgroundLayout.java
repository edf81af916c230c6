/*
 * Gives a LinearLayout a solid rounded-rectangle background built from a GradientDrawable. Each
 * setter stores its value and rebuilds the whole drawable from the stored radius and color.
 */
package com.evvovik.statusaver.kprogresshud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evvovik.statusaver.R;

class BackgroundLayout extends LinearLayout {

    /**
     * Held in pixels; it stays 0 until setCornerRadius converts a dp value.
     */
    private float cornerRadius;
    /**
     * applyDefaults does not set this field, so it holds 0 until setColor runs, and
     * setCornerRadius redraws using this field.
     */
    private int color;

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaults();
    }

    /**
     * Applies defaults to {@link BackgroundLayout}.
     */
    private void applyDefaults() {
        // cornerRadius is still 0 at construction, so the default background has square corners.
        drawRoundedBackground(getContext().getResources().getColor(R.color.window_background), cornerRadius);
    }

    /**
     * Fill and apply background.
     *
     * @param backgroundColor Background color
     * @param cornerRadius    Corner radius
     */
    private void drawRoundedBackground(int backgroundColor, float cornerRadius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(backgroundColor);
        gd.setCornerRadius(cornerRadius);
        // Replaces the whole background on every call instead of changing the existing drawable.
        this.setBackground(gd);
    }

    /**
     * Set the background color of {@link BackgroundLayout}.
     *
     * @param color Background color.
     */
    public void setColor(int color) {
        this.color = color;
        drawRoundedBackground(color, cornerRadius);
    }

    /**
     * Set corner radius of {@link BackgroundLayout}
     *
     * @param cornerRadius Radius.
     */
    public void setCornerRadius(float cornerRadius) {
        // The argument is in dp and is stored in pixels after DimensionHelper.dpToPixel.
        this.cornerRadius = DimensionHelper.dpToPixel(cornerRadius, getContext());
        drawRoundedBackground(color, this.cornerRadius);
    }
}
