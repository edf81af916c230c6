/*
 * Builds a dim-backed dialog with a rounded dark box at construction, then lets callers configure
 * it through chained setters that each return the same instance before show. The spinner is
 * created with the dialog but only placed in the box by setStyle, so a HUD without setStyle shows
 * no spinner. SpinView animates itself by reposting a runnable while attached to a window. The HUD
 * itself only shows or dismisses the dialog around it.
 */
package com.evvovik.statusaver.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvovik.statusaver.R;

/**
 * A small progress dialog: a rounded dark box with a spinner and an optional label.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final SpinView spinView;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.kprogresshud_hud);
        Window window = dialog.getWindow();
        // The transparent window background lets the rounded background layout show its corners.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dimming is switched on here; setDimAmount only sets how strong it is.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        BackgroundLayout background = dialog.findViewById(R.id.kprogresshud_background);
        background.setColor(context.getResources().getColor(R.color.window_background));
        background.setCornerRadius(10);
        spinView = new SpinView(context);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        // Removing all views first lets setStyle run again without adding the spinner to a parent
        // it is already in. Every style gives the spinner, the enum's only value.
        FrameLayout container = dialog.findViewById(R.id.kprogresshud_container);
        container.removeAllViews();
        container.addView(spinView);
        return this;
    }

    /** The maximum of a determinate progress; the spin style shows none, so this changes nothing. */
    public KProgressHUD setMaxProgress(int maxProgress) {
        return this;
    }

    public KProgressHUD setLabel(String label) {
        TextView labelText = dialog.findViewById(R.id.kprogresshud_label);
        labelText.setText(label);
        // The label stays hidden until a text is set.
        labelText.setVisibility(View.VISIBLE);
        return this;
    }

    /** @param dimAmount darkening of the screen behind, 0 (none) to 1 (black) */
    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /** @param scale spinner speed, 1 is one turn a second and 2 twice as fast */
    public KProgressHUD setAnimationSpeed(int scale) {
        // Uses integer division. Scale 1 gives 83 ms a frame, about one turn over 12 frames; scale
        // 2 gives 41 ms, and a scale of 0 throws ArithmeticException. The new time applies from
        // the next posted frame.
        spinView.frameTime = 1000 / 12 / scale;
        return this;
    }

    public KProgressHUD show() {
        // Guarded so that calling show on an open dialog does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Twelve fading spokes, turned one step each frame while attached. */
    private static class SpinView extends View implements Runnable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;
        /**
         * How many 30-degree steps the spokes are turned, kept in 0 to 11.
         */
        private int step;
        /**
         * Delay between frames in milliseconds, changed by setAnimationSpeed.
         */
        private long frameTime = 1000 / 12;

        SpinView(Context context) {
            super(context);
            size = DimensionHelper.dpToPixel(40, context);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(size / 12f);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always 40 dp square, whatever the parent offers.
            setMeasuredDimension(size, size);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Frames run only while attached. Detaching removes the pending runnable, so a
            // dismissed dialog stops the loop.
            postDelayed(this, frameTime);
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(this);
            super.onDetachedFromWindow();
        }

        @Override
        public void run() {
            step = (step + 1) % 12;
            invalidate();
            postDelayed(this, frameTime);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float center = size / 2f;
            for (int i = 0; i < 12; i++) {
                // Spoke i gets alpha 255*(i+1)/12, for example 21 for the first and 255 for the
                // last, which gives the fading tail.
                paint.setAlpha(255 * (i + 1) / 12);
                canvas.save();
                // Each spoke sits 30 degrees past the previous one, so twelve make a full circle,
                // and step turns the whole set. Save and restore keep the rotations from adding
                // up.
                canvas.rotate((step + i) * 30, center, center);
                // Each spoke runs from 10% to 30% of the size down from the top, so after rotation
                // they form a ring near the edge.
                canvas.drawLine(center, size * 0.1f, center, size * 0.3f, paint);
                canvas.restore();
            }
        }
    }
}
