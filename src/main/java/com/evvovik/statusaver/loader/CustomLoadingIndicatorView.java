/*
 * Draws a stroked arc of 270 degrees whose start angle turns one full circle per second of uptime,
 * and fades the whole view in or out over 300 ms. onDraw schedules the next frame itself while the
 * view is VISIBLE, so the spin needs no animator. smoothToShow and smoothToHide each cancel the
 * other's running fade before they start their own.
 */
package com.evvovik.statusaver.loader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.evvovik.statusaver.R;

/**
 * A spinning arc in the accent colour that fades in and out.
 */
public class CustomLoadingIndicatorView extends View {
    private static final long FADE_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    public CustomLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // This is 4 dp in pixels, so on a screen of density 2 the stroke is 8 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public void smoothToShow() {
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(FADE_MS);
    }

    public void smoothToHide() {
        animate().cancel();
        animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke lies outside the path, so insetting by the full width leaves the arc a
        // margin of half a stroke from each edge.
        float inset = paint.getStrokeWidth();
        arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Uptime modulo 1000 ms times 0.36 maps each second onto 0 to 360 degrees, so at 250 ms
        // the arc starts at 90 degrees.
        canvas.drawArc(arc, (SystemClock.uptimeMillis() % 1000) * 0.36f, 270, false, paint);
        // Once the view is hidden or GONE, the frame loop ends here.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
