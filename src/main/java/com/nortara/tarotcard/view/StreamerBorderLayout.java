/*
 * A frame layout that paints a rounded shadow behind its children and, while spinning, a light
 * streak that sweeps around a thin rounded border. onSizeChanged builds the pieces that depend on
 * size: the shadow rectangle, a gradient tall enough for the rotation, and a ring-shaped alpha
 * mask. dispatchDraw then draws the rotated gradient through that mask in an offscreen layer
 * before drawing the children. A repeating ValueAnimator updates the rotation matrix and triggers
 * redraws. startSpin, stopSpin, setSelected and window attach and detach start and stop it.
 */
package com.nortara.tarotcard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.nortara.tarotcard.util.DimenUtils;

import java.util.Arrays;

public class StreamerBorderLayout extends FrameLayout {

    /**
     * Black at alpha 102 of 255, about 40 percent, used for the shadow fill.
     */
    private static final int SHADOW_COLOR = Color.argb(102, 0, 0, 0);
    private Paint maskPaint;
    private Paint shadowPaint;
    /**
     * Alpha-only ring mask rebuilt on each size change; dispatchDraw reads it and borderRect, so
     * drawing relies on a size change having happened first.
     */
    private Bitmap maskBitmap;

    private RectF borderRect;

    private RoundRectShape roundRectShape;
    private GradientDrawable gradientDrawable;
    private Matrix rotateMatrix;
    private ValueAnimator rotateAnimator;

    private float cornerRadius;
    private float strokeWidth;

    /**
     * Records whether spinning was requested so that reattaching to a window restarts it;
     * startSpin sets it, stopSpin clears it, and a detach leaves it unchanged.
     */
    private boolean runWhenAttached = false;

    public StreamerBorderLayout(Context context) {
        this(context, null);
    }

    public StreamerBorderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamerBorderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rotateMatrix = new Matrix();
        // Corner radius and stroke width in pixels, converted from 6dp and 1dp.
        cornerRadius = DimenUtils.dpToPx(6.0F);
        strokeWidth = DimenUtils.dpToPx(1.0F);
        initGradient();
        initAnimator();
        initPaints();
    }

    private void initGradient() {
        gradientDrawable = new GradientDrawable();
        // 0xffffff has zero alpha, so the colours run transparent white, about two-thirds-opaque
        // white, transparent white: a soft light band through the middle.
        gradientDrawable.setColors(new int[]{0xffffff, 0xaaffffff, 0xffffff});
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
    }

    private void initAnimator() {
        // One full turn per 2000 ms at constant speed, repeating forever, which is 180 degrees per
        // second. The pivot is the view centre read on every frame, so the rotation follows size
        // changes.
        rotateAnimator = ValueAnimator.ofFloat(0, 360);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotateMatrix.setRotate(
                        (float) animation.getAnimatedValue(),
                        getWidth() / 2f,
                        getHeight() / 2f);
                // Redraw so dispatchDraw paints the gradient at the new angle.
                invalidate();
            }
        });
        rotateAnimator.setDuration(2000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    private void initPaints() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setFilterBitmap(true);
        maskPaint.setColor(0xff000000);
        // DST_IN keeps the layer's existing pixels only where the mask has alpha, scaled by that
        // alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setFilterBitmap(true);
        shadowPaint.setColor(SHADOW_COLOR);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Everything built below is one pixel larger than the view in each dimension.
        w++;
        h++;

        // The shadow rect is inset by the stroke width plus 1dp on each side; e.g. with both at
        // 3px, a 201x101 size gives a rect from (6,6) to (195,95).
        int d = (int) (strokeWidth + DimenUtils.dpToPx(1.0F));

        borderRect = new RectF(d, d, w - d, h - d);

        // The gradient spans the diagonal so it covers the view at any rotation
        d = (int) Math.sqrt(w * w + h * h);
        // Centres a band as tall as the diagonal; e.g. w=201, h=101 gives d=224, top (101-224)/2 =
        // -61 and bottom (224+101)/2 = 162.
        gradientDrawable.setBounds(0, (h - d) / 2, w, (d + h) / 2);

        // Outer radii sit half a stroke outside the corner radius and inner radii half a stroke
        // inside, with the hole inset by strokeWidth on every side, which gives a ring one stroke
        // wide; e.g. radius 18 and stroke 3 give 19.5 outer and 16.5 inner.
        float[] radius1 = new float[8];
        float[] radius2 = new float[8];
        Arrays.fill(radius1, cornerRadius + strokeWidth / 2);
        Arrays.fill(radius2, cornerRadius - strokeWidth / 2);
        roundRectShape = new RoundRectShape(
                radius1,
                new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth),
                radius2
        );
        roundRectShape.resize(w, h);

        // Ring-shaped alpha mask that clips the rotating gradient to the border
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        // A default Paint is opaque, so the ring is fully opaque in the mask and the rest stays
        // transparent.
        roundRectShape.draw(new Canvas(maskBitmap), new Paint());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        {
            // The shadow goes down first, under the streak and the children, with the same radius
            // as the ring's outer edge.
            canvas.drawRoundRect(
                    borderRect,
                    cornerRadius + strokeWidth / 2,
                    cornerRadius + strokeWidth / 2,
                    shadowPaint
            );

            // The streak is drawn only while the animator is running.
            if (rotateAnimator.isStarted()) {
                // An offscreen layer limits the DST_IN mask to the streak drawing, leaving the
                // shadow and earlier canvas content untouched.
                final int saveCount = canvas.saveLayer(
                        0, 0, canvas.getWidth(), canvas.getHeight(),
                        null, Canvas.ALL_SAVE_FLAG);
                {
                    // A faint white fill that, once masked, tints the whole ring, with the
                    // gradient brighter where it passes.
                    canvas.drawColor(0x33ffffff);
                    // Only the gradient is rotated; resetting the matrix before the mask is drawn
                    // keeps the ring fixed in place.
                    canvas.setMatrix(rotateMatrix);
                    gradientDrawable.draw(canvas);
                    canvas.setMatrix(null);
                    canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
                }
                // Restoring draws the masked layer onto the canvas.
                canvas.restoreToCount(saveCount);
            }
        }
        // Children draw last, on top of the border effects.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a spin that was running when the view was detached.
        if (runWhenAttached) {
            startSpin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detach cancels the animator but keeps the flag, so the next attach starts it again.
        if (runWhenAttached) {
            rotateAnimator.cancel();
        }
    }

    public void startSpin() {
        // Does nothing if already running; otherwise starts and records that the spin should
        // resume after a reattach.
        if (rotateAnimator.isStarted()) {
            return;
        }
        if (rotateAnimator != null) {
            rotateAnimator.start();
            runWhenAttached = true;
        }
    }

    public void stopSpin() {
        // Does nothing if not running; otherwise cancels and clears the resume flag.
        if (!rotateAnimator.isStarted()) {
            return;
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            runWhenAttached = false;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection drives the spin: selecting starts it and deselecting stops it.
        if (selected) {
            startSpin();
        } else {
            stopSpin();
        }
    }
}
