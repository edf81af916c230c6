/*
 * Draws a burst of two rings of seven dots, all driven by one progress value. An animator sets
 * DOTS_PROGRESS, or a caller uses setCurrentProgress; each set recomputes ring radii, dot sizes,
 * colors and alpha, then posts a redraw. onSizeChanged derives the center and radii from the view
 * size, so progress set before layout places every dot at radius 0. Four paints are shared in
 * rotation between the rings.
 */
package com.evvovik.statusaver.utils.like;

import mathutil.RangeUtils;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

public class DotsView extends View {

    /**
     * Exposes progress as an animatable Property, so ObjectAnimator can drive the view through get
     * and set.
     */
    public static final Property<DotsView, Float> DOTS_PROGRESS = new Property<DotsView, Float>(Float.class, "dotsProgress") {
        @Override
        public Float get(DotsView object) {
            return object.getCurrentProgress();
        }

        @Override
        public void set(DotsView object, Float value) {
            object.setCurrentProgress(value);
        }
    };

    private int primaryColor = 0xFFFFC107;
    private int secondaryColor = 0xFFFF9800;
    private int tertiaryColor = 0xFFFF5722;
    private int quaternaryColor = 0xFFF44336;
    /**
     * Zero means no override; onMeasure applies them only when both are nonzero.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    /**
     * Outer dot i uses paints[i % 4], and inner dot i uses paints[(i + 1) % 4], so neighbouring
     * rings differ in color.
     */
    private final Paint[] paints = new Paint[4];

    private float currentProgress = 0;

    private float outerDotsRadius;
    private float innerDotsRadius;

    private float outerDotSize;
    private float innerDotSize;

    private int centerX;
    private int centerY;

    private float baseDotSize;
    private float outerRadius;
    private float innerRadius;

    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void drawOuterDots(Canvas canvas) {
        for (int i = 0; i < 7; i++) {
            // Angles step by 51 degrees, so dot 6 sits at 306 degrees and the gap back to dot 0 is
            // 54 degrees.
            int cX = (int) (centerX + outerDotsRadius * Math.cos(i * 51 * Math.PI / 180));
            int cY = (int) (centerY + outerDotsRadius * Math.sin(i * 51 * Math.PI / 180));
            canvas.drawCircle(cX, cY, outerDotSize, paints[i % paints.length]);
        }
    }

    private void drawInnerDots(Canvas canvas) {
        for (int i = 0; i < 7; i++) {
            // The inner ring is turned back by 10 degrees: dot 0 sits at -10 degrees and dot 1 at
            // 41 degrees.
            int cX = (int) (centerX + innerDotsRadius * Math.cos((i * 51 - 10) * Math.PI / 180));
            int cY = (int) (centerY + innerDotsRadius * Math.sin((i * 51 - 10) * Math.PI / 180));
            canvas.drawCircle(cX, cY, innerDotSize, paints[(i + 1) % paints.length]);
        }
    }

    private void initPaints() {
        for (int i = 0; i < paints.length; i++) {
            paints[i] = new Paint();
            paints[i].setStyle(Paint.Style.FILL);
            paints[i].setAntiAlias(true);
        }
    }

    private void updateInnerDots() {
        if (currentProgress < 0.3f) {
            // The ring grows from the center to innerRadius over the first 0.3 of progress, then
            // holds there.
            innerDotsRadius = (float) RangeUtils.mapRange(currentProgress, 0f, 0.3f, 0f, innerRadius);
        } else {
            innerDotsRadius = innerRadius;
        }
        // Exact zero hides the dots; below 0.2 they are full size, they shrink to 30% by 0.5, and
        // then to 0 at 1.
        if (currentProgress == 0) {
            innerDotSize = 0;
        } else if (currentProgress < 0.2) {
            innerDotSize = baseDotSize;
        } else if (currentProgress < .5f) {
            innerDotSize = (float) RangeUtils.mapRange(currentProgress, 0.2f, 0.5f, baseDotSize, baseDotSize * 0.3);
        } else {
            innerDotSize = (float) RangeUtils.mapRange(currentProgress, 0.5f, 1f, baseDotSize * 0.3f, 0);
        }
    }

    private void updateOuterDots() {
        if (currentProgress < 0.3f) {
            // The outer ring reaches 80% of outerRadius at 0.3, then keeps growing to the full
            // outerRadius at 1.
            outerDotsRadius = (float) RangeUtils.mapRange(currentProgress, 0f, 0.3f, 0f, outerRadius * 0.8f);
        } else {
            outerDotsRadius = (float) RangeUtils.mapRange(currentProgress, 0.3f, 1f, outerRadius * 0.8f, outerRadius);
        }
        if (currentProgress == 0) {
            outerDotSize = 0;
        } else if (currentProgress < 0.7) {
            outerDotSize = baseDotSize;
        } else {
            outerDotSize = (float) RangeUtils.mapRange(currentProgress, 0.7f, 1f, baseDotSize, 0);
        }
    }

    private void updateColors() {
        float colorProgress;
        // Each half moves every paint one color further along the cycle, so the two halves meet:
        // at 0.5, paints[0] ends the first half at secondaryColor and starts the second half at
        // secondaryColor.
        if (currentProgress < 0.5f) {
            colorProgress = (float) RangeUtils.mapRange(currentProgress, 0f, 0.5f, 0f, 1f);
            paints[0].setColor((Integer) argbEvaluator.evaluate(colorProgress, primaryColor, secondaryColor));
            paints[1].setColor((Integer) argbEvaluator.evaluate(colorProgress, secondaryColor, tertiaryColor));
            paints[2].setColor((Integer) argbEvaluator.evaluate(colorProgress, tertiaryColor, quaternaryColor));
            paints[3].setColor((Integer) argbEvaluator.evaluate(colorProgress, quaternaryColor, primaryColor));
        } else {
            colorProgress = (float) RangeUtils.mapRange(currentProgress, 0.5f, 1f, 0f, 1f);
            paints[0].setColor((Integer) argbEvaluator.evaluate(colorProgress, secondaryColor, tertiaryColor));
            paints[1].setColor((Integer) argbEvaluator.evaluate(colorProgress, tertiaryColor, quaternaryColor));
            paints[2].setColor((Integer) argbEvaluator.evaluate(colorProgress, quaternaryColor, primaryColor));
            paints[3].setColor((Integer) argbEvaluator.evaluate(colorProgress, primaryColor, secondaryColor));
        }
    }

    private void updateAlpha() {
        // Progress is passed through clamp with bounds 0.6 and 1, then mapped from 0xFF at 0.6 to
        // 0x00 at 1, so the dots are opaque until 0.6 and then fade out.
        int alpha = (int) RangeUtils.mapRange((float) RangeUtils.clamp(currentProgress, 0.6f, 1), 0.6f, 1f, 0xFF, 0x00);
        paints[0].setAlpha(alpha);
        paints[1].setAlpha(alpha);
        paints[2].setAlpha(alpha);
        paints[3].setAlpha(alpha);
    }

    /**
     * Tertiary and quaternary are overwritten, so only two colors alternate; the paints pick them
     * up on the next setCurrentProgress, not from invalidate alone.
     */
    public void setColors(int primaryColor, int secondaryColor) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = primaryColor;
        this.quaternaryColor = secondaryColor;
        invalidate();
    }

    /**
     * invalidate only redraws; the new size takes effect at the next measure pass.
     */
    public void setFixedSize(int widthPx, int heightPx) {
        fixedWidth = widthPx;
        fixedHeight = heightPx;
        invalidate();
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outer ring is drawn first, so the inner dots paint over it where they overlap.
        drawOuterDots(canvas);
        drawInnerDots(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fixedWidth != 0 && fixedHeight != 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Radii depend on width only: w = 100 gives centerX 50, outerRadius 40 and innerRadius 32,
        // whatever the height.
        baseDotSize = 5f;
        outerRadius = centerX - baseDotSize * 2;
        innerRadius = outerRadius * 0.8f;
    }

    /**
     * updateAlpha must follow updateColors because Paint.setColor also replaces the alpha with the
     * color's own alpha channel.
     */
    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        updateInnerDots();
        updateOuterDots();
        updateColors();
        updateAlpha();
        // postInvalidate lets the progress be set from a non-UI thread.
        postInvalidate();
    }
}
