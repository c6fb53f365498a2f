/*
 * Draws one ball as an oval radial-gradient drawable whose highlight sits up and left of centre.
 * The ball is placed against the right edge and centred vertically, so rotating the view about its
 * centre swings the ball around that centre. Each setter stores its value and invalidates so that
 * onDraw picks it up.
 */
package com.nortara.tarotcard.luckycolor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class BallView extends View {

    private float ballRadius;
    private float angle;

    private Matrix matrix = new Matrix();
    private GradientDrawable ballDrawable;

    public BallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        ballDrawable = new GradientDrawable();
        ballDrawable.setShape(GradientDrawable.OVAL);
        ballDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        ballDrawable.setGradientCenter(0.35f, 0.34f);
    }

    public BallView(Context context) {
        this(context, null);
    }

    public BallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        matrix.reset();
        // The matrix is rebuilt on every frame. The translation puts the drawable's top-left at
        // (width - 2r, height/2 - r). The ball is then turned by -angle about its own centre,
        // which cancels a view rotation of the same angle so the highlight keeps its direction.
        matrix.setTranslate(getWidth() - ballRadius * 2, getHeight() / 2 - ballRadius);
        matrix.postRotate(-angle, getWidth() - ballRadius, getHeight() / 2);
        canvas.setMatrix(matrix);

        ballDrawable.setBounds(0, 0, (int) (ballRadius * 2), (int) (ballRadius * 2));
        ballDrawable.draw(canvas);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public void setBallRadius(float ballRadius) {
        this.ballRadius = ballRadius;
        // The gradient radius tracks the ball radius so the gradient spans exactly the ball.
        ballDrawable.setGradientRadius(ballRadius);
        invalidate();
    }

    public void setColors(int[] colors) {
        ballDrawable.setColors(colors);
        invalidate();
    }
}
