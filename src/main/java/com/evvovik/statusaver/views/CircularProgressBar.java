/*
 * Paints a full track circle, then a progress arc over it from 12 o'clock, then the optional
 * percentage label. Every setter stores its value in a paint or a field and calls invalidate, so a
 * change shows on the next draw. Both strokes keep the Paint default width until setProgressWidth
 * is called.
 */
package com.evvovik.statusaver.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with a progress of 0 to 100, optionally with the
 * percentage written in its middle.
 */
public class CircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private boolean showText;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** @param width ring thickness in pixels */
    public void setProgressWidth(int width) {
        trackPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void showProgressText(boolean show) {
        showText = show;
        invalidate();
    }

    public void useRoundedCorners(boolean rounded) {
        progressPaint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    /**
     * No clamping here: a progress of 100 or more gives a sweep of at least 360 degrees, which
     * draws the whole ring.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the ring inside the view. The track uses the same
        // oval, since setProgressWidth gives both paints the same width.
        float inset = progressPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 degrees is 12 o'clock; a progress of 25 sweeps 360 * 25 / 100 = 90 degrees, to 3
        // o'clock, computed in float so fractions remain.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
        if (showText) {
            textPaint.setTextSize(getHeight() / 4f);
            // ascent is negative, so (height - ascent - descent) / 2 sets the baseline where the
            // glyphs' vertical middle lands on the view's centre.
            canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
        }
    }
}
