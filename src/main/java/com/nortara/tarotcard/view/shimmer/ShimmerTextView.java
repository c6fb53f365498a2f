/*
 * Paints the text through a gradient shader while shimmering, with a reflection-coloured band
 * between two primary-coloured ends, and shifts it across the view according to gradientX. Outside
 * shimmering the shader is cleared and the text draws in its plain colour.
 */
package com.nortara.tarotcard.view.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text in the primary colour with a band of the reflection colour that sweeps across it while
 * shimmering.
 */
public class ShimmerTextView extends AppCompatTextView {
    private final Matrix gradientMatrix = new Matrix();
    private boolean shimmering;
    private int primaryColor;
    private int reflectionColor;
    private float gradientX;

    public ShimmerTextView(Context context) {
        this(context, null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The reflection starts equal to the primary colour, so no band is visible until
        // setReflectionColor gives it another.
        primaryColor = getCurrentTextColor();
        reflectionColor = primaryColor;
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
        invalidate();
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        setTextColor(primaryColor);
    }

    public void setReflectionColor(int reflectionColor) {
        // No redraw is asked for; the new colour shows on the next draw.
        this.reflectionColor = reflectionColor;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shimmering && getWidth() > 0) {
            // The gradient spans one view width to the left of the view, with the reflection at
            // its middle, x = -width/2; CLAMP paints the primary colour beyond both ends.
            LinearGradient gradient = new LinearGradient(-getWidth(), 0, 0, 0,
                    new int[]{primaryColor, reflectionColor, primaryColor}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            // Shifts by up to two widths, e.g. width 100: gradientX 0 puts the band's centre at
            // -50, 0.5 at 50 and 1 at 150, so it enters from the left and leaves on the right.
            gradientMatrix.setTranslate(2 * getWidth() * gradientX, 0);
            gradient.setLocalMatrix(gradientMatrix);
            getPaint().setShader(gradient);
        } else {
            // The paint is shared across draws, so the shader must be cleared or the last gradient
            // would stay after shimmering stops.
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}
