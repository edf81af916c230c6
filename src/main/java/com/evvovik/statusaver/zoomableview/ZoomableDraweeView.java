/*
 * Zooms by scaling the whole view about its centre pivot with setScaleX and setScaleY, and pans by
 * moving its translation. Each touch event goes first to the ScaleGestureDetector. The view then
 * decides whether the parent may intercept, then pans by the change in raw coordinates since the
 * last event. panBy clamps the translation after every scale and every move.
 */
package com.evvovik.statusaver.zoomableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view that zooms with two fingers (up to 4x) and pans with one finger while
 * zoomed. Unzoomed, horizontal swipes stay with the parent pager.
 */
public class ZoomableDraweeView extends SimpleDraweeView {
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private float lastX = Float.NaN, lastY;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to the range 1 to 4: a factor of 1.5 at scale 3 gives 4.5, which is kept
                // at 4, and zooming out stops at 1.
                float scale = Math.max(1f, Math.min(getScaleX() * detector.getScaleFactor(), MAX_SCALE));
                setScaleX(scale);
                setScaleY(scale);
                // A zero pan re-clamps the translation to the new, possibly smaller bounds, so
                // zooming out pulls the view back toward the centre.
                panBy(0, 0);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        boolean zoomed = getScaleX() > 1f;
        // The parent cannot take the gesture while the view is zoomed or while more than one
        // finger is down.
        getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        int action = event.getActionMasked();
        if (zoomed && action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !Float.isNaN(lastX)) {
            // Uses raw screen coordinates, since the view's own coordinates shift with its
            // translation and scale.
            panBy(event.getRawX() - lastX, event.getRawY() - lastY);
        }
        // After a finger lifts the remaining one becomes pointer 0, so its next move starts afresh.
        lastX = action == MotionEvent.ACTION_POINTER_UP ? Float.NaN : event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    /**
     * Moves the zoomed image, keeping its edges outside the view's bounds.
     */
    private void panBy(float dx, float dy) {
        // At scale 2, a view 400 px wide shows 800 px of content, so it may shift up to (2 - 1) *
        // 400 / 2 = 200 px either way before an edge comes into view.
        float maxX = (getScaleX() - 1f) * getWidth() / 2f;
        float maxY = (getScaleY() - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(getTranslationX() + dx, maxX)));
        setTranslationY(Math.max(-maxY, Math.min(getTranslationY() + dy, maxY)));
    }
}
