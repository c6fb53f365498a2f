/*
 * Clips its image to a rounded rectangle in every draw before the normal image drawing runs. In
 * shape mode 0 the corner radius comes from the view's size; in any other mode it is the radius
 * last set, and a radius of 0 leaves the image unclipped.
 */
package com.nortara.tarotcard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view clipped to a shape: a rounded rectangle (shape mode 1, the default) or a circle
 * (shape mode 0).
 */
public class RoundImageView extends AppCompatImageView {
    /**
     * The path and bounds are reused on every draw instead of being created per frame.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * Starts at 0, so mode 1 draws unclipped until setRadius gives a positive value.
     */
    private float radius;
    private int shapeMode = 1;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Mode 0 uses half the shorter side, e.g. a 200x120 view gets radius 60, so only a square
        // view comes out as a true circle and others get fully rounded ends.
        float r = shapeMode == 0 ? Math.min(getWidth(), getHeight()) / 2f : radius;
        if (r > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            // Reset is needed because the path is reused and would otherwise add a second shape to
            // the last draw's.
            clipPath.reset();
            clipPath.addRoundRect(bounds, r, r, Path.Direction.CW);
            // The background is drawn before onDraw, so only the image content is clipped, not the
            // background.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
